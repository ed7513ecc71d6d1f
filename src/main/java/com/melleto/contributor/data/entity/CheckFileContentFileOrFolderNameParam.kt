/*
 * Holds a list of regex patterns for a file-content or folder-name check, plus an optional error
 * message defaulting to ErrorMsg().
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class CheckFileContentFileOrFolderNameParam(
    @SerializedName("regex")
    val regex: Array<String>,
    @SerializedName("error_msg")
    var errorMsg: ErrorMsg? = ErrorMsg()
)

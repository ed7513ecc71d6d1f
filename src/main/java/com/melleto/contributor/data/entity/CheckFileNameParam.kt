/*
 * Holds one regex for a file-name check, plus an optional error message defaulting to ErrorMsg().
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class CheckFileNameParam(
    @SerializedName("regex")
    val regex: String,
    @SerializedName("error_msg")
    var errorMsg: ErrorMsg? = ErrorMsg()
)

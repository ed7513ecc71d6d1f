/*
 * Request body that Gson serializes to upload an encrypted profile backup.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class ProfileBackupRequest (

    @SerializedName("tag")
    val tag: String = "all",

    @SerializedName("encrypted_profile")
    val myDataProfile: String

)

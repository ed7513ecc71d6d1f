/*
 * Describes one encrypted profile backup that is both parsed by Gson from the server response and
 * stored by Room as a row in MY_DATA_BACKUP. The user id is the primary key, so the table holds at
 * most one backup row per user.
 */
package com.melleto.contributor.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Backup profile entity read from the server and stored locally
 */
@Entity(tableName = "MY_DATA_BACKUP")
data class MyDataBackUpResponse(

    @SerializedName("id")
    @ColumnInfo(name = "ID")
   val id: String,

    @SerializedName("user")
    @ColumnInfo(name = "USER_ID")
    @PrimaryKey
   val userId: Int,

    @SerializedName("tag")
    @ColumnInfo(name = "TAG")
   val backUpTag: String,

    @SerializedName("encrypted_profile")
    @ColumnInfo(name = "ENC_DATA")
   val encryptedProfileString: String,

    @SerializedName("version")
    @ColumnInfo(name = "VERSION")
    val version: Int,

    @SerializedName("modified_date")
    @ColumnInfo(name = "MODIFIED_DATE")
    val modifiedDate: String,

    @SerializedName("properties")
    @ColumnInfo(name = "PROPERTIES")
   val properties: JsonObject

) {
    /**
     * Returns true only when id, tag, encrypted profile and modified date all contain
     * non-whitespace text; version, userId and properties are not checked.
     */
    fun isValidBackupResponse(): Boolean {
        return (id.isNotBlank() && backUpTag.isNotBlank() && encryptedProfileString.isNotBlank()
                && modifiedDate.isNotBlank())
    }
}

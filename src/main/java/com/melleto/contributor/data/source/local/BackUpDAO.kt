/*
 * Room DAO over MY_DATA_BACKUP that reads a MODIFIED_DATE by tag and user, rewrites that date by
 * tag, and inserts a backup row or clears the table. The tag defaults to "all".
 */
package com.melleto.contributor.data.source.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.melleto.contributor.data.entity.MyDataBackUpResponse

@Dao
interface BackUpDAO {
    @Query("SELECT MODIFIED_DATE from MY_DATA_BACKUP WHERE tag =:backupDataTag AND USER_ID =:userId")
    fun getLastBackUpDate(backupDataTag: String = "all", userId: Int): String

    @Query("Update MY_DATA_BACKUP SET MODIFIED_DATE=:backupModifiedDate where tag=:backupDataTag")
    fun updateBackupDate(backupModifiedDate: String, backupDataTag: String = "all")

    /**
     * Because of REPLACE, a row with a clashing key is swapped for the new one, and the new rowId
     * is returned.
     */
    @Insert(onConflict = REPLACE)
    fun saveMyDataBackupData(backupData: MyDataBackUpResponse): Long

    @Query("DELETE FROM MY_DATA_BACKUP")
    fun clearBackup(): Int
}

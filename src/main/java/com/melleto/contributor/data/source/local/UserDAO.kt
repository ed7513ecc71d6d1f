/*
 * Room DAO for the stored user. None of the reads has a WHERE clause, so they read whatever single
 * user row the table holds.
 */
package com.melleto.contributor.data.source.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.melleto.contributor.data.entity.ObservedUser
import com.melleto.contributor.data.entity.User

@Dao
interface UserDAO {
    /**
     * Replacing on conflict lets a fresh login overwrite the stored user with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveUser(user: User): Long

    @Query("DELETE FROM USER")
    fun removeUser(): Int //returns number of deleted row

    @Query("SELECT * FROM User")
    fun getLoggedInUser(): User

    /**
     * Only three columns are mapped into ObservedUser, and the LiveData re-emits whenever the User
     * table changes.
     */
    @Query("SELECT is_fraud_suspect,balance_msr,fraud_message FROM User")
    fun getLoggedInUserLiveData(): LiveData<ObservedUser>

    /**
     * Reads just the country of residence column from the user row.
     */
    @Query("SELECT country_of_residence FROM User")
    fun getCountryId(): String

}

/*
 * Holds a referral summary (invite counts, reward, user limit, invite URL and code) under the same
 * snake_case keys for Room columns and Gson JSON, and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the five fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import com.google.gson.annotations.SerializedName

data class ReferFriendArgs(

    @ColumnInfo(name = "successful_invites")
    @SerializedName("successful_invites")
    var successfulInvites: Int? = null,

    @ColumnInfo(name = "invite_reward_msr")
    @SerializedName("invite_reward_msr")
    var inviteRewardMsr: Int? = null,

    @ColumnInfo(name = "invite_user_limit")
    @SerializedName("invite_user_limit")
    var inviteUserLimit: Int? = null,

    @ColumnInfo(name = "invite_url")
    @SerializedName("invite_url")
    var inviteUrl: String? = null,

    @ColumnInfo(name = "invite_code")
    @SerializedName("invite_code")
    var inviteCode: String? = null


) : Parcelable {
    /**
     * The Int? fields are read with readValue, so a null written by writeValue comes back as null
     * rather than 0.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(successfulInvites)
        writeValue(inviteRewardMsr)
        writeValue(inviteUserLimit)
        writeString(inviteUrl)
        writeString(inviteCode)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReferFriendArgs> =
            object : Parcelable.Creator<ReferFriendArgs> {
                override fun createFromParcel(source: Parcel): ReferFriendArgs =
                    ReferFriendArgs(source)

                override fun newArray(size: Int): Array<ReferFriendArgs?> = arrayOfNulls(size)
            }
    }

}

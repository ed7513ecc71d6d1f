/*
 * Models a push notification payload that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. Its validity checks read the eleven nullable strings to decide
 * whether a message is silent, user-visible or carries proof-of-profile targeting. Parceling
 * writes and reads the fields in one fixed order, so the Parcel constructor and writeToParcel must
 * change together.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class UserNotification(
    @SerializedName("background")
    val background: String?,
    @SerializedName("body")
    val body: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("notification_type")
    val notificationType: String?,
    @SerializedName("offer_id")
    val offerId: String?,
    @SerializedName("running_data_jobs")
    val runningDataJobs: String?,
    @SerializedName("sample_request_id")
    val sampleRequestId: String?,
    @SerializedName("callback_url")
    val sampleRequestCallbackURL: String?,
    @SerializedName("targeting")
    val sampleRequestTargeting: String?,
    @SerializedName("pop_version")
    val proofOfProfileVersion: String?,
    @SerializedName("transaction_id")
    val transactionId: String?
) : Parcelable {
    /**
     * True only when all four sample-request fields are present; offerId and transactionId play no
     * part here.
     */
    fun containsValidProofOfProfileTargeting(): Boolean =
        sampleRequestId != null &&
                sampleRequestCallbackURL != null &&
                sampleRequestTargeting != null &&
                proofOfProfileVersion != null

    /**
     * Background is a string flag compared case-sensitively, so "true" passes while "True" or null
     * does not.
     */
    val isValidSilentNotification: Boolean
        get() = this.background != null && this.background == "true" && this.notificationType != null

    /**
     * Requires background to be exactly "false" and both title and body to hold non-whitespace
     * text, so a body of "  " fails.
     */
    val isValidUserVisibleNotification: Boolean
        get() = this.background != null &&
                this.background == "false" &&
                this.notificationType != null &&
                !this.title.isNullOrEmpty() &&
                !this.title.isNullOrBlank() &&
                !this.body.isNullOrBlank() &&
                !this.body.isNullOrEmpty()

    /**
     * Reads the strings in the same order that writeToParcel writes them; swapping two lines would
     * load each value into the wrong field.
     */
    constructor(source: Parcel) : this(
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?,
        source.readString() as String?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(background)
        writeString(body)
        writeString(title)
        writeString(notificationType)
        writeString(offerId)
        writeString(runningDataJobs)
        writeString(sampleRequestId)
        writeString(sampleRequestCallbackURL)
        writeString(sampleRequestTargeting)
        writeString(proofOfProfileVersion)
        writeString(transactionId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserNotification> = object : Parcelable.Creator<UserNotification> {
            override fun createFromParcel(source: Parcel): UserNotification = UserNotification(source)
            override fun newArray(size: Int): Array<UserNotification?> = arrayOfNulls(size)
        }
    }
}

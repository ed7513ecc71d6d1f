/*
 * Holds a workshop survey URL, a profile survey request and the survey answers as a Gson
 * JsonObject, and makes them Parcelable so they can be passed in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must keep the same field order: string, then
 * parcelable, then JSON text.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.melleto.contributor.ext.fromJson
import com.melleto.contributor.ext.toJson

data class RecordWorkshopSurveyResponsesRequest(
    val workshopSurveyURL: String,
    val profileSurveyAttributeRefRequest: ProfileSurveyRequest,
    val workshopSurveyResponseData: JsonObject
) : Parcelable {

    /**
     * Reads back in writeToParcel's order; a null string here throws at the !! instead of yielding
     * null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable<ProfileSurveyRequest>(ProfileSurveyRequest::class.java.classLoader) as ProfileSurveyRequest,
        fromJson(source.readString()!!, JsonObject::class.java)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(workshopSurveyURL)
        // The flags passed in are not forwarded; the nested request is written with 0.
        dest.writeParcelable(profileSurveyAttributeRefRequest, 0)
        // The response data is parcelled as its JSON text.
        dest.writeString(toJson(workshopSurveyResponseData))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordWorkshopSurveyResponsesRequest> =
            object : Parcelable.Creator<RecordWorkshopSurveyResponsesRequest> {
                override fun createFromParcel(source: Parcel): RecordWorkshopSurveyResponsesRequest =
                    RecordWorkshopSurveyResponsesRequest(source)

                override fun newArray(size: Int): Array<RecordWorkshopSurveyResponsesRequest?> =
                    arrayOfNulls(size)
            }
    }
}

/*
 * Holds one offer as Gson reads it from JSON, passes it between Android components as a
 * Parcelable, and sorts offers by numeric id. The secondary constructor reads values in exactly
 * the order writeToParcel writes them, so the two must change together, field for field. The
 * properties JsonObject crosses the parcel as a JSON string and is parsed back on read. The
 * expiry, update, properties, item type and priority fields fill the FeedProperties contract.
 */
package com.melleto.contributor.data.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.melleto.contributor.ext.GsonSerializer
import com.melleto.contributor.ext.fromJson

data class OfferResponse(
    @SerializedName("append_identifiers") val appendIdentifiers: Boolean,
    @SerializedName("append_profile_items") val appendProfileItems: Boolean,
    @SerializedName("completed_callback_url") val completedCallbackUrl: String?,
    val declined: Boolean,
    val description: String?,
    @SerializedName("disqualify_earnings_lcy") val disqualifyEarningsLcy: Double,
    @SerializedName("estimated_earnings_lcy") val estimatedEarningsLcy: Double,
    @SerializedName("disqualify_earnings_msr") val disqualifyEarningsMsr: Int,
    @SerializedName("estimated_earnings_msr") val estimatedEarningsMsr: Int,
    @SerializedName("estimated_minutes_to_complete") val estimatedMinutesToComplete: Int,
    val guid: String,
    val id: Int,
    @SerializedName("image_url") val imageURL: String?,
    @SerializedName("offer_date") val offerDate: String,
    @SerializedName("offer_type") val offerType: Int,
    val opened: Boolean,
    @SerializedName("request_status") val requestStatus: Int,
    @SerializedName("response_status") val responseStatus: Int,
    @SerializedName("sample_request_id") val sampleRequestId: Int,
    val seen: Boolean,
    @SerializedName("started_callback_url") val startedCallbackUrl: String?,
    val style: Style,
    @SerializedName("terminated_callback_url") val terminatedCallbackUrl: String?,
    val title: String?,
    val url: String?,
    @SerializedName("url_parameters") val urlParameters: String?,
    val user: Int,
    @SerializedName("terminated_by_user_callback_url") val terminatedByUserCallbackUrl: String?,
    @SerializedName("sample_request_type") val sampleRequestType: String?,
    @SerializedName("data_payment_total_str") val totalDataPayment: String?,
    @SerializedName("data_payment_interval_str") val intervaledDataPayment: String?,
    @SerializedName("data_period_str") val dataPaymentPeriod: String?,
    @SerializedName("disclaimer") val disclaimerURL: String?,
    @SerializedName("offer_type_label") val offerTypeLabel: String?,
    @SerializedName("javascript_survey_monitor_enabled") val jsSurveyMonitorEnabled: Boolean?,
    @SerializedName("javascript_survey_monitor_javascript_url") val jsSurveyMonitorURL: String?,
    @SerializedName("javascript_survey_monitor_javascript_function") val jsSurveyMonitorFunction: String?,
    @SerializedName("expiry_date") override val expiryDate: String?,
    @SerializedName("updated_date") override val updatedDate: String?,
    @SerializedName("properties") override val properties: JsonObject?,
    @SerializedName("item_type") override val itemType: String?,
    @SerializedName("priority") override val priority: Int?,
) : FeedProperties, Comparable<OfferResponse>, Parcelable {

    // Booleans come back as an int compared with 1, so any value other than 1 reads as false.
    // Because guid, offerDate and style are forced with !!, a parcel carrying null for any of them
    // throws NullPointerException here. A string equal to "null" for properties becomes a null
    // JsonObject instead of being parsed.
    constructor(source: Parcel) : this(
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString(),
        1 == source.readInt(),
        source.readString() ?: "",
        source.readDouble(),
        source.readDouble(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readString(),
        source.readString()!!,
        source.readInt(),
        1 == source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        1 == source.readInt(),
        source.readString(),
        source.readParcelable<Style>(Style::class.java.classLoader)!!,
        source.readString(),
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()?.takeIf { it != "null" }?.fromJson(JsonObject::class.java),
        source.readString(),
        source.readInt()
    )

    // Each write here has a matching read at the same position in the Parcel constructor. Adding,
    // removing or reordering a field on one side only shifts every later value and corrupts the
    // object that is read back.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (appendIdentifiers) 1 else 0))
        dest.writeInt((if (appendProfileItems) 1 else 0))
        dest.writeString(completedCallbackUrl)
        dest.writeInt((if (declined) 1 else 0))
        // A null description is written as null but read back as an empty string. Title behaves
        // the same way.
        dest.writeString(description)
        dest.writeDouble(disqualifyEarningsLcy)
        dest.writeDouble(estimatedEarningsLcy)
        dest.writeInt(disqualifyEarningsMsr)
        dest.writeInt(estimatedEarningsMsr)
        dest.writeInt(estimatedMinutesToComplete)
        // Guid is read back with !!, so it must not be null by the time this object is parcelled.
        dest.writeString(guid)
        dest.writeInt(id)
        dest.writeString(imageURL)
        dest.writeString(offerDate)
        dest.writeInt(offerType)
        dest.writeInt((if (opened) 1 else 0))
        dest.writeInt(requestStatus)
        dest.writeInt(responseStatus)
        dest.writeInt(sampleRequestId)
        dest.writeInt((if (seen) 1 else 0))
        dest.writeString(startedCallbackUrl)
        // Flags 0 is passed through to Style. The reader loads it with Style's own class loader.
        dest.writeParcelable(style, 0)
        dest.writeString(terminatedCallbackUrl)
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(urlParameters)
        dest.writeInt(user)
        dest.writeString(terminatedByUserCallbackUrl)
        dest.writeString(sampleRequestType)
        dest.writeString(totalDataPayment)
        dest.writeString(intervaledDataPayment)
        dest.writeString(dataPaymentPeriod)
        dest.writeString(disclaimerURL)
        dest.writeString(offerTypeLabel)
        // Null and false both write 0, so a null jsSurveyMonitorEnabled comes back as false rather
        // than null.
        dest.writeInt(if (jsSurveyMonitorEnabled == true) 1 else 0)
        dest.writeString(jsSurveyMonitorURL)
        dest.writeString(jsSurveyMonitorFunction)
        dest.writeString(expiryDate)
        dest.writeString(updatedDate)
        // properties travel as a JSON string, which the constructor parses back into a JsonObject
        // with String.fromJson.
        dest.writeString(GsonSerializer.toJson(properties))
        dest.writeString(itemType)
        // A null priority is written as 0, so after a round trip it reads as 0, not null.
        dest.writeInt(priority ?: 0)
    }

    // Returns 0 because no file descriptors are among the written values.
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfferResponse> {
            override fun createFromParcel(source: Parcel): OfferResponse = OfferResponse(source)
            // The array starts with every slot null. The framework fills it with createFromParcel.
            override fun newArray(size: Int): Array<OfferResponse?> = arrayOfNulls(size)
        }
    }

    // Ordering uses id alone. For example, sorting offers with ids 7 and 3 gives 3 then 7. Two
    // offers with the same id compare as 0 even when other fields differ, while the data class
    // equals still compares every field.
    override fun compareTo(other: OfferResponse): Int {
        return id.compareTo(other.id)
    }
}

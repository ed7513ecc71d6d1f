package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.data.entity.Label

data class ExternalSurveyPartnerProfileItem(
    @SerializedName(value = "ref")
    val ref: String,
    @SerializedName(value = "label")
    val label: Label): Comparable<ExternalSurveyPartnerProfileItem> {

    /**
     * Only ref is compared. Equal refs give 0, every other pair is ordered by ref.
     */
    override fun compareTo(other: ExternalSurveyPartnerProfileItem): Int {
        return if (ref.contentEquals(other.ref))
            0
        else
            ref.compareTo(other.ref)
    }

}

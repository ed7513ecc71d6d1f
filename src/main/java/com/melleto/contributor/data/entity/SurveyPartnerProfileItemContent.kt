/*
 * Holds survey partner profile match texts and the shared items list; instances order by how many
 * items are shared.
 */
package com.melleto.contributor.data.entity

import com.melleto.contributor.data.api.response.ExternalSurveyPartnerProfileItem

data class SurveyPartnerProfileItemContent(
        val sharedProfileItemsCountText: String,
        val sharedProfileItems: List<ExternalSurveyPartnerProfileItem>,
        val matchProfileItemContent: String,
        val controlDataContent: String): Comparable<SurveyPartnerProfileItemContent>{
    /**
     * Only list sizes count, so contents with equal item counts compare as 0 even when their texts
     * differ.
     */
    override fun compareTo(other: SurveyPartnerProfileItemContent) = sharedProfileItems.size.compareTo(other.sharedProfileItems.size)
}

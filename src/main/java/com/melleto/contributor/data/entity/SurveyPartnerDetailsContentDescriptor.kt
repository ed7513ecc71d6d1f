/*
 * Pairs a header with a description; the description plays no part in compareTo.
 */
package com.melleto.contributor.data.entity

data class SurveyPartnerDetailsContentDescriptor(val header: String, val description: String) : Comparable<SurveyPartnerDetailsContentDescriptor> {

    override fun compareTo(other: SurveyPartnerDetailsContentDescriptor): Int {
        // Returns 0 only when both headers hold the same characters and 1 otherwise, so it never
        // reports less-than.
        return if (!this.header.contentEquals(other.header))
            1
        else
            0
    }

}

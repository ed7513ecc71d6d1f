/*
 * Pairs an app label with its usage stats, ordered by label text.
 */
package com.melleto.contributor.data.entity

data class UsageStatsLabelWrapper(val appLabel: String?, val usageStats: UsageStatsWrapper) : Comparable<UsageStatsLabelWrapper> {

    override fun compareTo(other: UsageStatsLabelWrapper): Int {
        // A null label compares as an empty string, so unlabeled entries sort before labeled ones.
        return (appLabel ?: "").compareTo(other.appLabel ?: "")
    }
}

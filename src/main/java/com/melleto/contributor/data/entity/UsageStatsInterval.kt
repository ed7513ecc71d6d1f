/*
 * Pairs a string interval type with its integer usage-stats counterpart.
 */
package com.melleto.contributor.data.entity

data class UsageStatsInterval(val intervalType: String, val intervalTypeFromUsageStats: Int)

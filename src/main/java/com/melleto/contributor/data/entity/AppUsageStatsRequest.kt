/*
 * Bundles a usage interval, start and end timestamps, and package filters.
 */
package com.melleto.contributor.data.entity

data class AppUsageStatsRequest (val usageStatsInterval: UsageStatsInterval, val startDate: Long, val endDate: Long, val packageToFilter: List<String>)

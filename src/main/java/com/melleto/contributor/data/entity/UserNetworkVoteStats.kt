/*
 * Carries per-user offer statistics that Gson fills from snake_case JSON keys through the
 * SerializedName annotations.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The two Booleans record whether jobs were offered and completed in the last 30 days. The Doubles
 * give finish ratios over windows from 2 hours to 30 days; this class neither computes nor bounds
 * them.
 */
data class UserNetworkVoteStats(
    @SerializedName("has_been_offered_jobs")
    val hasBeenOfferedJobs: Boolean,
    @SerializedName("has_completed_jobs_previous_30_days")
    val completedJobsInPrevious30Days: Boolean,
    @SerializedName("total_offers_completed_ratio")
    val totalOffersCompletedRatio: Double,
    @SerializedName("offers_finished_within_2_hours_ratio")
    val offersFinishedWithin2HoursRatio: Double,
    @SerializedName("offers_finished_within_1_day_ratio")
    val offersFinishedWithin1DayRatio: Double,
    @SerializedName("offers_finished_within_2_days_ratio")
    val offersFinishedWithin2DaysRatio: Double,
    @SerializedName("offers_finished_within_3_days_ratio")
    val offersFinishedWithin3DaysRatio: Double,
    @SerializedName("offers_finished_within_7_days_ratio")
    val offersFinishedWithin7DaysRatio: Double,
    @SerializedName("offers_finished_within_30_days_ratio")
    val offersFinishedWithin30DaysRatio: Double
) {
}

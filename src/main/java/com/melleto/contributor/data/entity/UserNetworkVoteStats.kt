package com.melleto.contributor.data.entity

import com.google.gson.annotations.c_2

/**
 * Ratios are stored as received, with no range check here.
 */
data class UserNetworkVoteStats(
    @c_2("has_been_offered_jobs")
    val hasBeenOfferedJobs: Boolean,
    @c_2("has_completed_jobs_previous_30_days")
    val completedJobsInPrevious30Days: Boolean,
    @c_2("total_offers_completed_ratio")
    val totalOffersCompletedRatio: Double,
    @c_2("offers_finished_within_2_hours_ratio")
    val offersFinishedWithin2HoursRatio: Double,
    @c_2("offers_finished_within_1_day_ratio")
    val offersFinishedWithin1DayRatio: Double,
    @c_2("offers_finished_within_2_days_ratio")
    val offersFinishedWithin2DaysRatio: Double,
    @c_2("offers_finished_within_3_days_ratio")
    val offersFinishedWithin3DaysRatio: Double,
    @c_2("offers_finished_within_7_days_ratio")
    val offersFinishedWithin7DaysRatio: Double,
    @c_2("offers_finished_within_30_days_ratio")
    val offersFinishedWithin30DaysRatio: Double
) {
}

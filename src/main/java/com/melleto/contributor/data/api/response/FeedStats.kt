/*
 * Carries an account's invite details, earnings totals and per-window job counts, filled by Gson
 * from a JSON object whose snake_case keys each map to one camelCase property. The only behaviour
 * is an ordering that sorts instances by invite URL. The one field without a key annotation,
 * displayWithUserStories, is a nullable var that is left null when absent and can be set after
 * parsing.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * The previousN fields pair offered and completed job counts for the same window. For example,
 * previous7DaysOfferedJobs and previous7DaysCompletedJobs give a seven-day completion ratio.
 */
data class FeedStats(@SerializedName("invite_reward_msr") val inviteRewardMsr: Int,
                     @SerializedName("invite_url") val inviteUrl: String,
                     @SerializedName("invite_user_limit") val inviteUserLimit: Int,
                     @SerializedName("offers_finished_within_1_day") val offersFinishedWithin1Day: Int,
                     @SerializedName("offers_finished_within_2_days") val offersFinishedWithin2Days: Int,
                     @SerializedName("offers_finished_within_2_hours") val offersFinishedWithin2Hours: Int,
                     @SerializedName("offers_finished_within_30_days") val offersFinishedWithin30Days: Int,
                     @SerializedName("offers_finished_within_3_days") val offersFinishedWithin3Days: Int,
                     @SerializedName("offers_finished_within_7_days") val offersFinishedWithin7Days: Int,
                     @SerializedName("previous_2_days_completed_jobs") val previous2DaysCompletedJobs: Int,
                     @SerializedName("previous_2_days_offered_jobs") val previous2DaysOfferedJobs: Int,
                     @SerializedName("previous_30_days_completed_jobs") val previous30DaysCompletedJobs: Int,
                     @SerializedName("previous_30_days_offered_jobs") val previous30DaysOfferedJobs: Int,
                     @SerializedName("previous_3_days_completed_jobs") val previous3DaysCompletedJobs: Int,
                     @SerializedName("previous_3_days_offered_jobs") val previous3DaysOfferedJobs: Int,
                     @SerializedName("previous_7_days_completed_jobs") val previous7DaysCompletedJobs: Int,
                     @SerializedName("previous_7_days_offered_jobs") val previous7DaysOfferedJobs: Int,
                     @SerializedName("previous_day_completed_jobs") val previousDayCompletedJobs: Int,
                     @SerializedName("previous_day_offered_jobs") val previousDayOfferedJobs: Int,
                     @SerializedName("successful_invites") val successfulInvites: Int,
                     @SerializedName("total_completed_jobs") val totalCompletedJobs: Int,
                     @SerializedName("total_earnings_msr") val totalEarningsMsr: Int,
                     @SerializedName("total_offered_jobs") val totalOfferedJobs: Int,
                     var displayWithUserStories: Boolean?
) : Comparable<FeedStats> {
    // Compares only inviteUrl, so two instances whose counts differ but whose URLs match compare
    // as 0. A sorted set built on this ordering would therefore keep just one of them, even though
    // the data-class equals sees them as different.
    override fun compareTo(other: FeedStats): Int {
        // String.compareTo is case-sensitive and goes by character code, so "B..." sorts before
        // "a...".
        return inviteUrl.compareTo(other.inviteUrl)
    }
}

/*
 * Fills an Intent with the bundle type that marks it as an ongoing-jobs details request.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent

object OngoingJobsIntentExtras : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.apply {
            putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "ONGOING_JOBS_DETAILS")
        }
    }
}

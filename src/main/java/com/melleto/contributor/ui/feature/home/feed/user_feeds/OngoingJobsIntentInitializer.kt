/*
 * Sets an intent's bundle type to ongoing-jobs details; as an object it holds no state and is
 * shared by every caller.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent

internal object OngoingJobsIntentInitializer
{
    fun configureIntent(intent : Intent)
    {
        intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "ONGOING_JOBS_DETAILS")
    }
}

/*
 * Terminates the job through the presenter with the user's chosen exit category, and reads the
 * other arguments from the activity's launching intent.
 */
package com.melleto.contributor.ui.feature.home.exit_job

import com.melleto.contributor.data.api.response.OfferResponse

class UserTerminationCallback(private val activity: ExitJobActivity) : TerminationCallback {
    override fun onTerminate() {
        // Does nothing until a valid category is chosen. The intent must carry an OfferResponse
        // with a callback URL, or the !! calls throw.
        activity.selectedExitCategory?.let { selectedItem ->
            activity.presenter.terminateJob(
                    activity.intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")!!.terminatedByUserCallbackUrl!!,
                    activity.intent.getParcelableExtra<OfferResponse>("EXTRA_ARGUMENTS_DATA")!!.sampleRequestId,
                    selectedItem,
                    activity.intent.getStringExtra("EXTRA_ARGUMENTS_RETRO_SELECTED_FILE_SIZE"),
                    activity.intent.getStringExtra("EXTRA_ARGUMENTS_RETRO_JOB_MEDIA_UPLOAD_SPEED_MBPS")
            )
        }
    }
}

/*
 * Builds the exit-job reason list and sends the chosen reason for a sample request.
 */
package com.melleto.contributor.ui.feature.home.exit_job

interface ExitJobPresenter {
    fun start()
    fun terminateJob(
        terminatedByUserCallbackUrl: String,
        sampleRequestId: Int,
        exitCategory: Any,
        uploadedFileSize: String?,
        uploadSpeedMbps: String?
    )
}

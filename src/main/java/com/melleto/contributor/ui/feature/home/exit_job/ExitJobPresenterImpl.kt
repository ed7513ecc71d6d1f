/*
 * start() sets up the view and hands it the page items: four reason categories, the free-text
 * "other" category and the exit action, in that order. terminateJob() turns the chosen category
 * into a JobRequest for the stored user and shows loading while the repository posts it to the
 * callback URL. It then finishes the screen or shows the error text.
 */
package com.melleto.contributor.ui.feature.home.exit_job

import androidx.core.content.ContextCompat
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.JobRequest
import com.melleto.contributor.data.entity.ExitJobAction
import com.melleto.contributor.data.entity.ExitJobCategory
import com.melleto.contributor.data.entity.ExitJobOtherCategory
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Lists the reasons to leave a job and sends the chosen one to the offer's terminated-by-user
 * callback.
 */
class ExitJobPresenterImpl(
    private val view: ExitJobView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : ExitJobPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        // Views and listeners are set up before the items arrive.
        view.initViews()
        view.setupListeners()
        val context = view.getHostContext()
        // Each entry is an icon, a label and the code kept in the category.
        val reasons = listOf(
            Triple(R.drawable.ic_exit_job_time, R.string.label_exit_job_reason_too_long, "too-long"),
            Triple(R.drawable.ic_exit_job_technical, R.string.label_exit_job_reason_technical, "technical-issue"),
            Triple(R.drawable.ic_exit_job_interest, R.string.label_exit_job_reason_not_interested, "not-interested"),
            Triple(R.drawable.ic_exit_job_privacy, R.string.label_exit_job_reason_privacy, "privacy")
        )
        // Comparable is the one type all three item kinds share here, so one list holds them in
        // display order.
        val items = mutableListOf<Comparable<*>>()
        reasons.forEach { (icon, text, reason) ->
            items.add(ExitJobCategory(ContextCompat.getDrawable(context, icon)!!, context.getString(text), reason))
        }
        items.add(ExitJobOtherCategory(R.string.label_exit_job_reason_other, R.string.label_exit_job_reason_other_helper, "other"))
        items.add(ExitJobAction(R.string.action_exit_job))
        view.setPageItems(items)
    }

    override fun terminateJob(
        terminatedByUserCallbackUrl: String,
        sampleRequestId: Int,
        exitCategory: Any,
        uploadedFileSize: String?,
        uploadSpeedMbps: String?
    ) {
        // -1 when no user id has been stored.
        val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
        // The "other" category also sends its typed details; any other object ends the call
        // without a request or loading state.
        val request = when (exitCategory) {
            is ExitJobOtherCategory -> JobRequest(
                sampleRequestId, userId, exitCategory.userTerminationReason, exitCategory.otherDetails,
                uploadedFileSize = uploadedFileSize, uploadSpeedMBPS = uploadSpeedMbps
            )
            is ExitJobCategory -> JobRequest(
                sampleRequestId, userId, exitCategory.userTerminationReason,
                uploadedFileSize = uploadedFileSize, uploadSpeedMBPS = uploadSpeedMbps
            )
            else -> return
        }
        view.showLoading()
        scope.launch {
            val result = repository.performOfferSurveyUserTerminated(125, JobCallbackWrapper(terminatedByUserCallbackUrl, request))
            // Loading is hidden before either outcome is shown.
            view.hideLoading()
            when (result) {
                is Result.Success -> view.finishWithSuccess()
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }
}

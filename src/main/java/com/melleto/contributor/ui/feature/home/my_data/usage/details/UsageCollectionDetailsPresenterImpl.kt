/*
 * Loads the usage collection's earnings and jobs and switches collection on or off, reporting back
 * through UsageCollectionDetailsView. Both calls show the loader, run the repository request in a
 * coroutine on the context passed in, and hide the loader before handling the result, so every
 * view callback runs on that context.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.details

import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.api.response.ConnectedAppJobs
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** The items shown: the earnings summary (ConnectedAppJobs) first, then each job. */
class UsageCollectionDetailsPresenterImpl(
    private val view: UsageCollectionDetailsView,
    scopeContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : UsageCollectionDetailsPresenter {

    private val scope = CoroutineScope(scopeContext)

    override fun start() {
        view.setupToolbar()
        view.setupNavigationListeners()
        view.showLoader()
        scope.launch {
            val result = profileRepository.getAppBrowserUsageDetails(REQUEST_USAGE_DETAILS)
            view.hideLoader()
            when (result) {
                is Result.Success -> {
                    val jobs = result.data.responseData as ConnectedAppJobs
                    // The summary goes first so the adapter draws it as the top row; two jobs give
                    // [summary, job1, job2], and a null job list gives the summary alone.
                    view.showUsageCollectionItems(listOf<Any>(jobs) + jobs.walletTransaction.orEmpty())
                }
                is Result.Error -> view.showSnackbar(result.exception.errorText())
                else -> Unit
            }
        }
    }

    override fun setDataCollectionEnabled(enabled: Boolean) {
        view.showLoader()
        scope.launch {
            val action = if (enabled) "activate" else "deactivate"
            val result = profileRepository.performDataUsageSetupAction(REQUEST_SET_STATUS, QuavaTixActionRequest(action))
            view.hideLoader()
            if (result is Result.Error) view.showSnackbar(result.exception.errorText())
            // onStatusUpdated receives false for an error and also for any other non-success
            // result, and in that second case no snackbar is shown.
            view.onStatusUpdated(result is Result.Success)
        }
    }

    companion object {
        const val REQUEST_USAGE_DETAILS = 186
        const val REQUEST_SET_STATUS = 187
    }
}

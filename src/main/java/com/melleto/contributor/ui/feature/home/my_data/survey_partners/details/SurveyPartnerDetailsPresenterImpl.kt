/*
 * loadPartnerDetails runs the details request and then the jobs request one after the other in the
 * same coroutine. Only when both succeed does it show a single list, the ConnectedApps header
 * followed by the job transactions, which SurveyPartnerDetailsAdapter renders. A failure of either
 * request shows the error snackbar instead. disconnectPartner sends the disconnect request and
 * tells the view whether the partner is no longer connected.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners.details

import com.melleto.contributor.data.api.request.ExternalAppConnectWrapperRequest
import com.melleto.contributor.data.api.request.ExternalAppDetailsWrapperRequest
import com.melleto.contributor.data.api.response.ConnectedAppJobs
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The partner's status (connected-apps/{type}) followed by its jobs (v2/connected-apps/{type}/jobs),
 * and the disconnect action.
 */
class SurveyPartnerDetailsPresenterImpl(
    private val view: SurveyPartnerDetailsView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : SurveyPartnerDetailsPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.initViews()
        view.setupNavigateUp()
    }

    override fun loadPartnerDetails(partnerType: String) {
        scope.launch {
            val details = repository.getExternalPartnerAppDetails(PARTNER_DETAILS, ExternalAppDetailsWrapperRequest(partnerType))
            // This runs after the details call has completed, even when that call failed; in that
            // case its result is not used.
            val jobs = repository.getExternalPartnerAppJobAndEarnings(PARTNER_JOBS, ExternalAppDetailsWrapperRequest(partnerType))
            if (details is Result.Success && jobs is Result.Success) {
                val items = mutableListOf<Comparable<*>>(details.data.responseData as ConnectedApps)
                (jobs.data.responseData as ConnectedAppJobs).walletTransaction.orEmpty().forEach { items.add(it) }
                view.showJobs(items)
            } else {
                view.showErrorSnackbar()
            }
        }
    }

    override fun disconnectPartner(partnerType: String) {
        scope.launch {
            val result = repository.performExternalAppSurveyPartnerDisconnect(
                PARTNER_DISCONNECT, ExternalAppConnectWrapperRequest("disconnect", partnerType)
            )
            // Disconnected means success with any status other than "connected". For example, a
            // returned status of "disconnected" counts, while an error or any other Result case
            // does not.
            val disconnected = result is Result.Success && (result.data.responseData as ConnectedApps).setupStatus != "connected"
            // The message is shown only on failure, and before onDisconnectResult is called.
            if (!disconnected) view.showMessage(R.string.error_generic_message)
            view.onDisconnectResult(disconnected)
        }
    }

    companion object {
        const val PARTNER_DETAILS = 341
        const val PARTNER_JOBS = 342
        const val PARTNER_DISCONNECT = 343
    }
}

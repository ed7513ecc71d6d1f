/*
 * Prepares the start screen when the presenter is built, then reports an offer as started and,
 * only on success, has the view register the usage monitor. Any non-success result hides the
 * loader and reports a failed registration at once.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.started

import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class StartUsageCollectionPresenterImpl(
    private val view: StartUsageCollectionView,
    scopeContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : StartUsageCollectionPresenter {

    private val scope = CoroutineScope(scopeContext)

    /**
     * Styling and click wiring run during construction, so the view must already accept these
     * calls when it creates the presenter.
     */
    init {
        view.onPrepareStyle()
        view.initClickListeners()
    }

    override fun notifyJobStarted(jobCallbackWrapper: JobCallbackWrapper) {
        view.showLoader()
        scope.launch {
            // The registration broadcast hides the loader and reports the result
            when (profileRepository.startedJobOffers(REQUEST_OFFER_STARTED, jobCallbackWrapper)) {
                is Result.Success -> view.registerUsageMonitor()
                else -> {
                    view.hideLoader()
                    view.onRegistrationResult(false)
                }
            }
        }
    }

    companion object {
        const val REQUEST_OFFER_STARTED = 185
    }
}

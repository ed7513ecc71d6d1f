/*
 * Records the user's acceptance of the usage collection terms through the repository and reports
 * back to TermsContract.View, which is told it is ready during construction. On success
 * onAcceptTerms is called and the loader is left for the view to handle; any other result hides
 * the loader, and only an error also shows a snackbar.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.terms_conditions

import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class TermsAndConditionsPresenterImpl(
    private val view: TermsContract.View,
    scopeContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : TermsContract.Presenter {

    private val scope = CoroutineScope(scopeContext)

    init {
        view.onViewReady()
    }

    override fun acceptTerms() {
        view.showLoader()
        scope.launch {
            when (val result = profileRepository.performDataUsageSetupAction(REQUEST_ACCEPT_TERMS, QuavaTixActionRequest("accept-terms"))) {
                is Result.Success -> view.onAcceptTerms()
                is Result.Error -> {
                    view.hideLoader()
                    view.showSnackbar(result.exception.errorText())
                }
                else -> view.hideLoader()
            }
        }
    }

    companion object {
        const val REQUEST_ACCEPT_TERMS = 183
    }
}

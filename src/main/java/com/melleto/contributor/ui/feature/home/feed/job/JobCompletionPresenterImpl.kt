/*
 * start() first has the view set up its views and listeners synchronously. It then loads the
 * logged-in user from the database on Dispatchers.IO and binds it on the injected context.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import com.melleto.contributor.data.api.request.RateSurveyRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Binds the signed-in user (currency, earnings) and sends the job's rating to rate-survey. */
class JobCompletionPresenterImpl(
    private val view: JobCompletionContract,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : JobCompletionPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        view.initViews()
        view.bindListeners()
        scope.launch {
            val user = withContext(Dispatchers.IO) { repository.database.getUserDao().getLoggedInUser() }
            view.bindUser(user)
        }
    }

    override fun submitRating(rateSurveyRequest: RateSurveyRequest) {
        scope.launch {
            // Tagged 124. Success closes the screen through goBack, and any other result, not only
            // an Error, shows the generic error message and keeps the screen open.
            when (repository.jobCompletionRateSurvey(124, rateSurveyRequest)) {
                is Result.Success -> view.goBack()
                else -> view.showMessage(R.string.error_generic_message)
            }
        }
    }
}

/*
 * Runs each request as a coroutine in the scope built from the given context, moves database reads
 * and writes to Dispatchers.IO and reports back to HomeView once they return. Network calls go
 * through the repositories with a request number each. Failures from refreshUser() and
 * acceptOffer() go through handleError(), while the token, identifier and job-callback calls drop
 * their results.
 */
package com.melleto.contributor.ui.feature.home

import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.UpdateAppsFlyerIdentifier
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.request.UpdateTokenRequest
import com.melleto.contributor.data.api.response.MinimumSupportedAppVersion
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.BuildConfig
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * The home shell's work: the signed-in user and its community from the database, the user's
 * settings and the minimum supported version from the backend, token updates, logout and the
 * job callbacks of the feed.
 */
class HomePresenterImpl(
    private val view: HomeView,
    coroutineContext: CoroutineContext,
    private val userRepository: AuthRepository,
    private val communityRepository: CommunityRepository,
    private val jobRepository: ProfileRepository
) : HomePresenter {

    /**
     * Every launch uses this scope, so the view callbacks run in the given context while
     * withContext moves the database work off it.
     */
    private val scope = CoroutineScope(coroutineContext)

    override fun loadUserInfo() {
        scope.launch {
            val user: User? = withContext(Dispatchers.IO) { userRepository.database.getUserDao().getLoggedInUser() }
            // With no signed-in user nothing is reported.
            user?.let { view.onUserLoaded(it) }
        }
    }

    override fun loadOnboardingCommunity() {
        scope.launch {
            withContext(Dispatchers.IO) { communityRepository.database.getCommunityDAO().getMyCommunity() }
                ?.let { view.onBoardingCommunityLoaded(it) }
        }
    }

    override fun checkAppVersion() {
        scope.launch {
            val result = jobRepository.getMinimumSupportedVersion(130)
            // Only a Success carrying MinimumSupportedAppVersion counts, and errors are dropped; a
            // minimum of 160 against VERSION_CODE 152 shows the update screen, while 152 does not.
            val version = ((result as? Result.Success)?.data?.responseData as? MinimumSupportedAppVersion)
            if (version != null && version.minimumSupportedVersion > BuildConfig.VERSION_CODE) {
                view.showForceUpdate()
            }
        }
    }

    /**
     * Reads the user's settings and stores them over the User row, keeping the tokens, so the
     * screen's observer of the row sees the fraud status and balance.
     */
    override fun refreshUser() {
        scope.launch {
            when (val result = jobRepository.getWalletDetails(131)) {
                is Result.Success -> {
                    // A payload that is not a User ends the refresh without telling the view.
                    val user = result.data.responseData as? User ?: return@launch
                    withContext(Dispatchers.IO) {
                        val stored: User? = userRepository.database.getUserDao().getLoggedInUser()
                        // The backend's id wins when set; the tokens always come from the stored
                        // row, and are null if there is none.
                        user.id = user.id ?: stored?.id
                        user.access = stored?.access
                        user.refresh = stored?.refresh
                        userRepository.database.getUserDao().saveUser(user)
                    }
                    // Runs after the save, so the view gets the merged user.
                    view.onUserUpdated(user)
                }
                is Result.Error -> handleError(result.exception)
                else -> Unit
            }
        }
    }

    override fun trackAppEvent(source: String) {
        Logger.d("App event $source")
    }

    override fun updateAppsFlyerIdentifier(updateAppsFlyerIdentifier: UpdateAppsFlyerIdentifier) {
        scope.launch {
            // The version code is written only when the backend accepted the identifiers.
            if (userRepository.updateAppFlyerIdentifiersToken(132, updateAppsFlyerIdentifier) is Result.Success) {
                AppPreferences.putValue(AppPreferences.getSharedPreferences(), "lastKnownAppVersion", BuildConfig.VERSION_CODE)
            }
        }
    }

    override fun updateFirebaseToken(updateTokenRequest: UpdateTokenRequest) {
        scope.launch { userRepository.updateFireBaseToken(133, updateTokenRequest) }
    }

    override fun onAccountHoldAction() {
        logoutUser()
    }

    /**
     * The session ends on this device even when the backend can't be told.
     */
    override fun logoutUser() {
        scope.launch {
            // Its result is not checked, so the view logs out either way.
            jobRepository.performLogout(134)
            view.logout()
        }
    }

    override fun sendJobFailedCallback(wrapper: JobCallbackWrapper) {
        // The result is not read.
        scope.launch { jobRepository.declineOfferTerminatedCallBackUrl(135, wrapper) }
    }

    override fun sendJobTerminatedCallback(wrapper: JobCallbackWrapper) {
        scope.launch { jobRepository.performOfferSurveyUserTerminated(136, wrapper) }
    }

    override fun acceptOffer(offerId: Int) {
        scope.launch {
            // Only failures reach the view; success shows nothing.
            val result = jobRepository.performMarkOffersAsStarted(137, UpdateOffers(listOf(offerId)))
            if (result is Result.Error) handleError(result.exception)
        }
    }

    private fun handleError(exception: Exception) {
        // An IOException means a network error. A backend error shows its error message, else its
        // detail, else an empty string, and shows nothing if it is not an APIErrorBase. Any other
        // exception shows its message.
        when (exception) {
            is IOException -> view.onNetworkError()
            is RemoteDataSourceException ->
                (exception.error as? APIErrorBase)?.let { view.showMessage(it.error.message ?: it.detail ?: "") }
            else -> view.showError(exception.message ?: "")
        }
    }
}

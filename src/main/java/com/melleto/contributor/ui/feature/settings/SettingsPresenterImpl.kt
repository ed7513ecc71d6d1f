/*
 * Runs each settings action as its own coroutine on the injected context and reports to the view
 * through one error path. Repository results pass through dataOrShowError, which yields the
 * payload, or null once showError has routed the failure: a 503 remote error asks for a retry, an
 * IO failure reselects the settings tab, and anything else shows its text. Load differs: the two
 * status calls made after the wallet details are optional, and their failures never reach
 * showError.
 */
package com.melleto.contributor.ui.feature.settings

import com.melleto.contributor.data.api.Message
import com.melleto.contributor.data.api.response.DataInboxProcessedResponse
import com.melleto.contributor.data.api.response.ProfileMaintenanceResponse
import com.melleto.contributor.data.entity.TestUserStatus
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.UserReferFriendStatus
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AttributeRepository
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Loads the user behind the settings screen (settings, test-user and refer-a-friend status) and
 * runs the screen's account actions against the backend.
 */
class SettingsPresenterImpl(
    private val proxyView: SettingsView,
    coroutineScopeContext: CoroutineContext,
    private val attributeRepository: AttributeRepository,
    private val profileRepository: ProfileRepository,
    private val communityRepository: CommunityRepository
) : SettingsPresenter {

    private val scope = CoroutineScope(coroutineScopeContext)

    /**
     * Binds the listeners before fetching; nothing reaches onUserLoaded if the first call fails or
     * its payload is not a User.
     */
    override fun load() {
        proxyView.bindClickListeners()
        scope.launch {
            val user = profileRepository.getWalletDetails(REQUEST_SETTINGS).dataOrShowError() as? User
                ?: return@launch
            (profileRepository.getTestUserStatus(REQUEST_TEST_USER) as? Result.Success)?.let {
                // The user is changed in place; a failed status call leaves that flag as the
                // wallet payload set it.
                user.isTestUser = (it.data.responseData as TestUserStatus).isTestUser
            }
            (profileRepository.getUserReferFriendStatus(REQUEST_REFER_FRIEND) as? Result.Success)?.let {
                user.isReferFriendEnabled = (it.data.responseData as UserReferFriendStatus).isReferFriendEnabled
            }
            proxyView.onUserLoaded(user)
        }
    }

    override fun logout() {
        scope.launch {
            // Only a non-null payload counts; a Success with a null payload also returns early, so
            // logoutUser is not called.
            profileRepository.performLogout(REQUEST_LOGOUT).dataOrShowError() ?: return@launch
            proxyView.logoutUser()
        }
    }

    override fun deleteAccount() {
        scope.launch {
            val message = profileRepository.performDeleteAccount(REQUEST_DELETE_ACCOUNT).dataOrShowError() as? Message
                ?: return@launch
            proxyView.showMessage(message.message.orEmpty())
        }
    }

    override fun runNetworkVote(isIntervaled: Boolean) {
        scope.launch {
            // The profile repository builds the vote request from the community repository before
            // it is sent.
            val request = profileRepository.networkVoteRequest(communityRepository)
            profileRepository.performNetworkVoteRequest(REQUEST_NETWORK_VOTE, request).dataOrShowError()
                ?: return@launch
            proxyView.showMessageRes(R.string.message_network_vote_sent)
        }
    }

    override fun runProfileMaintenance() {
        scope.launch {
            val request = profileRepository.missingProfileItemsRequest()
            val response = profileRepository.performProfileMaintenance(REQUEST_PROFILE_MAINTENANCE, request)
                .dataOrShowError() as? ProfileMaintenanceResponse ?: return@launch
            // isNew true shows the created message; false shows the already-exists message.
            proxyView.showMessageRes(
                if (response.isNew) R.string.message_profile_maintenance_created
                else R.string.message_profile_maintenance_exists
            )
        }
    }

    override fun runProcessDataInbox() {
        scope.launch {
            val processed = profileRepository.processDataInboxPackages(REQUEST_DATA_INBOX)
            when {
                // An Error goes straight to showError. The next branch treats the result as a
                // Success, and a payload other than DataInboxProcessedResponse, null included,
                // calls onNothing.
                processed is Result.Error -> showError(processed.exception)
                (processed as Result.Success).data.responseData is DataInboxProcessedResponse ->
                    proxyView.showMessage((processed.data.responseData as DataInboxProcessedResponse).message)
                else -> proxyView.onNothing()
            }
        }
    }

    /** The answer's data, or null once the error has been shown. */
    private fun Result<com.melleto.contributor.data.api.ResponseMessage>.dataOrShowError(): Any? = when (this) {
        is Result.Success -> data.responseData
        is Result.Error -> {
            showError(exception)
            null
        }
        else -> null
    }

    /**
     * Order matters: the 503 check runs before the text fallback; e.g. a RemoteDataSourceException
     * with code 503 calls onRetry, while one with code 500 shows its errorText.
     */
    private fun showError(exception: Exception) {
        when {
            exception is RemoteDataSourceException && exception.code == 503 -> proxyView.onRetry()
            exception is IOException -> proxyView.onSettingsTabSelected()
            else -> proxyView.showMessage(exception.errorText())
        }
    }

    companion object {
        /**
         * Each call passes its own code; no two codes here are equal.
         */
        const val REQUEST_SETTINGS = 130
        const val REQUEST_TEST_USER = 131
        const val REQUEST_REFER_FRIEND = 132
        const val REQUEST_LOGOUT = 133
        const val REQUEST_DELETE_ACCOUNT = 134
        const val REQUEST_NETWORK_VOTE = 150
        const val REQUEST_PROFILE_MAINTENANCE = 135
        const val REQUEST_DATA_INBOX = 136
    }
}

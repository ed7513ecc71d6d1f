/*
 * Sends a JSON body carrying user_id to the repository's social connect call for the given
 * platform. Success is mapped to showSuccess and an error to showFailure, and resetState follows
 * in the same coroutine. The constructor asks the view to set up its sign-in helper before any
 * connect can be made.
 */
package com.melleto.contributor.ui.feature.home.my_data.social

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.request.SocialAppConnectWrapperRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Sends the signed-in social account to connected-apps/{platform}/connect; a refused connect (the
 * account is another user's) shows the failure page.
 */
class SocialAuthPresenterImpl(
    private val view: SocialAuthView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : SocialAuthPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.setupFacebookHelper()
    }

    override fun connectSocialAccount(userId: String, socialPlatform: String) {
        scope.launch {
            // The body holds only user_id; the platform travels separately inside the wrapper
            // request.
            val request = JsonObject().apply { addProperty("user_id", userId) }
            when (repository.performSocialConnect(SOCIAL_CONNECT, SocialAppConnectWrapperRequest(request, socialPlatform))) {
                is Result.Success -> view.showSuccess()
                is Result.Error -> view.showFailure()
                else -> Unit
            }
            // This call sits outside the when, so it runs after success, failure and any other
            // Result case alike.
            view.resetState()
        }
    }

    companion object {
        const val SOCIAL_CONNECT = 331
    }
}

/*
 * Sends the join request through AuthRepository. The user in a successful JoinCommunityResponse is
 * saved over the logged-in row on the IO dispatcher, keeping the stored id when the answer has
 * none and always keeping the stored tokens. Only after that save is the response message shown.
 * Errors show their errorText.
 */
package com.melleto.contributor.ui.feature.home.join_community

import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.api.response.JoinCommunityResponse
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Joins the invited community for the signed-in user and keeps the answer's user, with its
 * communities, in the User row.
 */
class JoinCommunityPresenterImpl(
    private val view: JoinCommunityView,
    coroutineContext: CoroutineContext,
    private val authRepository: AuthRepository
) : JoinCommunityPresenter {

    private val scope = CoroutineScope(coroutineContext)

    /**
     * Runs at construction, so the view must be ready when the presenter is built.
     */
    init {
        view.bindClickListeners()
    }

    override fun joinCommunity(joinCommunity: JoinCommunity) {
        scope.launch {
            when (val result = authRepository.joinUserCommunity(170, joinCommunity)) {
                is Result.Success -> {
                    // A success of any other response type returns silently, and nothing is saved
                    // or shown.
                    val response = result.data.responseData as? JoinCommunityResponse ?: return@launch
                    withContext(Dispatchers.IO) {
                        val stored: User? = authRepository.database.getUserDao().getLoggedInUser()
                        response.user.id = response.user.id ?: stored?.id
                        // Tokens are always taken from the stored row, so when no user is stored
                        // the saved row has null tokens.
                        response.user.access = stored?.access
                        response.user.refresh = stored?.refresh
                        authRepository.database.getUserDao().saveUser(response.user)
                    }
                    view.onOperationResult(response.message)
                }
                is Result.Error -> {
                    view.onOperationResult(result.exception.errorText())
                }
                else -> Unit
            }
        }
    }
}

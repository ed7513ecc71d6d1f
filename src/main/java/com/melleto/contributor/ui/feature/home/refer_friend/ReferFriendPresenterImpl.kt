/*
 * start prepares the view, shows loading, then fetches the details in a coroutine on the given
 * context and hides loading before handling the result. A success passes the response data to
 * showUser as a User, an error becomes a message, and any other result is ignored.
 */
package com.melleto.contributor.ui.feature.home.refer_friend

import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Loads the user's invite code and link from the backend's user details for the refer-a-friend screen.
 */
class ReferFriendPresenterImpl(
    private val view: ReferFriendView,
    scopeContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : ReferFriendPresenter {

    private val scope = CoroutineScope(scopeContext)

    override fun start() {
        view.setupUi()
        view.initViews()
        view.showLoading()
        scope.launch {
            // The user data comes from getWalletDetails, whose response data must be a User or the
            // cast below throws ClassCastException.
            val result = profileRepository.getWalletDetails(REQUEST_INVITE_DETAILS)
            view.hideLoading()
            when (result) {
                is Result.Success -> view.showUser(result.data.responseData as User)
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    companion object {
        const val REQUEST_INVITE_DETAILS = 141
    }
}

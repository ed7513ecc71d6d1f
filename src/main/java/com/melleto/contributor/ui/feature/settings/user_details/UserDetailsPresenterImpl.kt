/*
 * start prepares the views and fetches the user's details. updateProfile sends the new names and,
 * on success, copies them into the locally stored signed-in user before confirming. Both run in a
 * scope built from the injected context. Both send errors through showError, tagged with a request
 * code, so the view can tell the two calls apart.
 */
package com.melleto.contributor.ui.feature.settings.user_details

import com.melleto.contributor.data.api.request.UserDetailsRequest
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Loads the user's settings into the personal-details screen and saves the edited names, on the
 * backend and in the User row kept here.
 */
class UserDetailsPresenterImpl(
    private val view: UserDetailsView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : UserDetailsPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        view.initViews()
        view.bindViews()
        scope.launch {
            // The success payload is cast to User, so any other responseData type throws here;
            // results other than Success or Error are ignored.
            when (val result = profileRepository.getWalletDetails(REQUEST_USER_DETAILS)) {
                is Result.Success -> view.showUser(result.data.responseData as User)
                is Result.Error -> showError(REQUEST_USER_DETAILS, result.exception)
                else -> Unit
            }
        }
    }

    override fun updateProfile(firstName: String, lastName: String) {
        scope.launch {
            val request = UserDetailsRequest(firstName, lastName)
            when (val result = profileRepository.performUpdateUserDetails(REQUEST_UPDATE_USER_DETAILS, request)) {
                is Result.Success -> {
                    // The local write runs on the IO dispatcher, and the confirmation shows only
                    // after it finishes, even when no signed-in user row exists.
                    withContext(Dispatchers.IO) {
                        val userDao = profileRepository.database.getUserDao()
                        userDao.getLoggedInUser()?.let {
                            it.firstName = firstName
                            it.lastName = lastName
                            userDao.saveUser(it)
                        }
                    }
                    view.showStringMessage(R.string.message_user_details_updated)
                }
                is Result.Error -> showError(REQUEST_UPDATE_USER_DETAILS, result.exception)
                else -> Unit
            }
        }
    }

    private fun showError(request: Int, exception: Exception) {
        view.showErrorMessage(
            request,
            exception.errorText()
        )
    }

    companion object {
        /**
         * Request codes passed to the repository and to the view's error callback to identify
         * which call a result belongs to.
         */
        const val REQUEST_USER_DETAILS = 138
        const val REQUEST_UPDATE_USER_DETAILS = 139
    }
}

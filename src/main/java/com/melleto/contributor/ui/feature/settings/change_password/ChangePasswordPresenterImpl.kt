/*
 * Compares the two new-password entries locally, then sends the change on the injected scope and
 * maps the outcome to one view message. The constructor calls setupViews and then initViews on the
 * view.
 */
package com.melleto.contributor.ui.feature.settings.change_password

import com.melleto.contributor.data.api.request.ChangePasswordRequest
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Checks that the new password was typed twice alike, then changes it on the backend, which
 * checks the current one.
 */
class ChangePasswordPresenterImpl(
    private val view: ChangePasswordView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : ChangePasswordPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.setupViews()
        view.initViews()
    }

    override fun changePassword(password: String, newPassword: String, confirmPassword: String) {
        // A mismatch returns before any request; e.g. "abc1" and "abc2" show
        // error_password_dont_match under the "password" key.
        if (newPassword != confirmPassword) {
            view.showValidationErrors(hashMapOf("password" to R.string.error_password_dont_match))
            return
        }
        scope.launch {
            // ChangePasswordRequest takes the new password first and the current one second.
            when (val result = profileRepository.performChangePassword(
                REQUEST_CHANGE_PASSWORD, ChangePasswordRequest(newPassword, password)
            )) {
                is Result.Success -> view.showPasswordChangedSuccess()
                is Result.Error -> when {
                    ((result.exception as? RemoteDataSourceException)?.error as? APIErrorBase)?.error?.code == "invalid_password" ->
                        view.showError(R.string.error_current_password_invalid)
                    // Reached for remote errors whose code is not "invalid_password"; every
                    // non-remote failure falls through to the offline message below.
                    result.exception is RemoteDataSourceException -> view.showError(result.exception.errorText())
                    else -> view.showError(R.string.message_offline_network)
                }
                else -> Unit
            }
        }
    }

    companion object {
        const val REQUEST_CHANGE_PASSWORD = 137
    }
}

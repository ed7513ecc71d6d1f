/*
 * Checks the typed address and sends a reset request, keeping the view's send button disabled
 * while the request runs.
 */
package com.melleto.contributor.ui.feature.landing.forgot

import android.util.Patterns
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Checks the e-mail and asks the backend for a reset link (request-password-reset); the success
 * screen follows, or the backend's message (e.g. an unknown e-mail) is shown.
 */
class ForgotPasswordPresenterImpl(
    private val view: ForgotPasswordView,
    coroutineContext: CoroutineContext,
    private val authRepository: AuthRepository
) : ForgotPasswordPresenter {

    private val scope = CoroutineScope(coroutineContext)

    /**
     * Called on construction, so the view must be ready before this presenter is built.
     */
    init {
        view.initViews()
        view.initButtons()
    }

    override fun forgotPassword(request: ResendEmailVerification) {
        // The address is trimmed before both the check and the request, e.g. one typed with a
        // trailing space passes and is sent without it; a failure reports the string resource
        // under the "email" key and sends nothing.
        if (!Patterns.EMAIL_ADDRESS.matcher(request.email.trim()).matches()) {
            view.showValidationErrors(hashMapOf("email" to R.string.error_email_address_invalid))
            return
        }
        scope.launch {
            view.setSendButtonEnabled(false)
            val result = authRepository.forgotPassword(REQUEST_FORGOT_PASSWORD, request.copy(email = request.email.trim()))
            // Enabled again before the result is handled, on success and on error alike.
            view.setSendButtonEnabled(true)
            when (result) {
                is Result.Success -> view.showSuccessScreen()
                is Result.Error -> {
                    view.showSnackbar(result.exception.errorText())
                }
                else -> Unit
            }
        }
    }

    private companion object {
        const val REQUEST_FORGOT_PASSWORD = 14
    }
}

/*
 * Drives the e-mail verification screen through its lifecycle calls. onCreate sets up the view and
 * fills in the signed-in e-mail, start and stop bracket a single polling job, and resendEmail
 * checks and sends the address. Only one poll runs at a time, because start cancels the previous
 * job before launching a new one.
 */
package com.melleto.contributor.ui.feature.landing.email_verification

import android.util.Patterns
import com.melleto.contributor.data.api.request.ResendEmailVerification
import com.melleto.contributor.data.api.response.EmailVerification
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * While the screen is started, asks the backend every few seconds whether the e-mail is
 * validated (status/has-validated-email) and moves on once it is; resends the e-mail on request.
 */
class EmailVerificationPresenterImpl(
    private val view: EmailVerificationView,
    coroutineContext: CoroutineContext,
    private val authRepository: AuthRepository
) : EmailVerificationPresenter {

    private val scope = CoroutineScope(coroutineContext)
    /**
     * Holds the live polling job, or null after stop; a poll that finished on its own keeps its
     * completed job here.
     */
    private var polling: Job? = null

    override fun onCreate() {
        view.onPrepare()
        view.bindListeners()
        // The stored e-mail is read on the IO dispatcher and then set on the scope's own context.
        scope.launch { view.setEmail(withContext(Dispatchers.IO) { authRepository.loggedInEmail() }) }
    }

    override fun start() {
        polling?.cancel()
        polling = scope.launch {
            while (true) {
                // A failed request and a not-yet-validated answer are treated alike: wait, then
                // ask again.
                val result = authRepository.emailVerification(REQUEST_EMAIL_VERIFICATION)
                if (result is Result.Success && (result.data.responseData as EmailVerification).hasValidatedEmail) {
                    // Stored so that IntroPresenterImpl's routing skips e-mail verification on
                    // later launches.
                    AppPreferences.putValue(AppPreferences.getSharedPreferences(), "has_validated_email", true)
                    view.finishAndOpenNotifications()
                    break
                }
                // With 5000 ms between checks, an address verified 12 seconds in is noticed on
                // about the fourth check, plus the request time each round.
                delay(POLL_INTERVAL_MILLIS)
            }
        }
    }

    override fun stop() {
        polling?.cancel()
        polling = null
    }

    override fun resendEmail(request: ResendEmailVerification) {
        if (!Patterns.EMAIL_ADDRESS.matcher(request.email.trim()).matches()) {
            view.showValidationErrors(hashMapOf("email" to R.string.error_email_address_invalid))
            return
        }
        scope.launch {
            // The button stays disabled for the whole request and is enabled again whatever the
            // result.
            view.setResendButtonEnabled(false)
            val result = authRepository.emailResendVerification(REQUEST_RESEND_EMAIL, request.copy(email = request.email.trim()))
            view.setResendButtonEnabled(true)
            when (result) {
                is Result.Success -> view.showEmailResent()
                is Result.Error -> {
                    view.showSnackbar(result.exception.errorText())
                }
                else -> Unit
            }
        }
    }

    private companion object {
        const val REQUEST_EMAIL_VERIFICATION = 15
        const val REQUEST_RESEND_EMAIL = 16
        const val POLL_INTERVAL_MILLIS = 5000L
    }
}

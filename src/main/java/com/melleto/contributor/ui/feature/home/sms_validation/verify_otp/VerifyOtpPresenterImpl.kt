/*
 * Verifies or resends an OTP for a phone number through ProfileRepository and reports each outcome
 * to VerifyOtpView. start() has the view build its views and inputs and should run before any
 * request. Each verify or resend launches its own coroutine on a scope built from the injected
 * context, and nothing here cancels or serializes them. Both calls send Result.Error to showError
 * and ignore any other non-success result.
 */
package com.melleto.contributor.ui.feature.home.sms_validation.verify_otp

import com.melleto.contributor.data.api.request.SendValidationCodeRequest
import com.melleto.contributor.data.api.request.ValidateOTPRequest
import com.melleto.contributor.data.api.response.ValidateUserAttributeResponse
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Has the backend check the code typed for the phone number (a wrong code comes back as a
 * failed validation_result with its error), or send a new one.
 */
class VerifyOtpPresenterImpl(
    private val view: VerifyOtpView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : VerifyOtpPresenter {

    /**
     * A coroutine launched here runs in the caller's context, which decides its thread and
     * lifetime.
     */
    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        view.initViews()
        view.setupInputs()
    }

    override fun verifyOtp(mobilePhone: String, otp: String) {
        scope.launch {
            when (val result = profileRepository.performVerifyOTP(REQUEST_VALIDATE_CODE, ValidateOTPRequest(mobilePhone, otp))) {
                is Result.Success -> {
                    // The success payload is cast without a check, so it must be a
                    // ValidateUserAttributeResponse.
                    val response = result.data.responseData as ValidateUserAttributeResponse
                    // A true validationResult closes the screen. A false one shows the backend's
                    // validationError and leaves the user on the screen to try again.
                    if (response.validationResult) view.onBackNavigation() else view.showMessage(response.validationError)
                }
                is Result.Error -> showError(result.exception)
                else -> Unit
            }
        }
    }

    override fun resendOtp(mobilePhone: String) {
        scope.launch {
            when (val result = profileRepository.performSendValidationOTP(REQUEST_RESEND_CODE, SendValidationCodeRequest(mobilePhone))) {
                is Result.Success -> view.showMessage(R.string.message_otp_resent)
                is Result.Error -> showError(result.exception)
                else -> Unit
            }
        }
    }

    /**
     * Prefers the API's own detail text and falls back to the exception message, or an empty
     * string when that is null. For example, a RemoteDataSourceException whose error is not an
     * APIErrorBase shows its plain message.
     */
    private fun showError(exception: Exception) {
        view.showMessage(
            ((exception as? RemoteDataSourceException)?.error as? APIErrorBase)?.detail ?: exception.message.orEmpty()
        )
    }

    companion object {
        /**
         * These fixed codes go first into each repository call: 143 for verify and 144 for resend.
         */
        const val REQUEST_VALIDATE_CODE = 143
        const val REQUEST_RESEND_CODE = 144
    }
}

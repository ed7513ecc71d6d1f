package com.melleto.contributor.ui.feature.landing.email_verification

import com.melleto.contributor.data.api.request.ResendEmailVerification

/**
 * The e-mail verification screen's calls: set up, poll while shown, resend the e-mail.
 */
interface EmailVerificationPresenter {
    fun onCreate()
    fun start()
    fun stop()
    fun resendEmail(request: ResendEmailVerification)
}

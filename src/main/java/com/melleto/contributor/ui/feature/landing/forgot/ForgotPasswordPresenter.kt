package com.melleto.contributor.ui.feature.landing.forgot

import com.melleto.contributor.data.api.request.ResendEmailVerification

/**
 * The forgot-password screen's call: ask for a reset link.
 */
interface ForgotPasswordPresenter {
    fun forgotPassword(request: ResendEmailVerification)
}

/*
 * Declares the sign-in calls: a login with an optional AppsFlyer id, and a hook for a failed usage
 * registration.
 */
package com.melleto.contributor.ui.feature.landing.signin

import com.melleto.contributor.data.api.request.LoginRequest

/**
 * The sign-in screen's calls.
 */
interface SignInPresenter {
    fun login(loginRequest: LoginRequest, appsFlyerUid: String?)
    fun onRegistrationFailed()
}

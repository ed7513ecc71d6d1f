package com.melleto.contributor.ui.feature.landing.intro

/**
 * The intro screen's calls: start the splash, open an invite, route to the next screen.
 */
interface IntroPresenter {
    fun startFlow()
    fun handleInvite(invite: String, inviteType: String)
    fun checkAuthAndRoute(inviteType: String)
}

package com.melleto.contributor.ui.feature.home.feed.welcome_page

/**
 * The calls the welcome card makes.
 */
interface WelcomePresenter {
    fun start()
    fun validateLocation()
}

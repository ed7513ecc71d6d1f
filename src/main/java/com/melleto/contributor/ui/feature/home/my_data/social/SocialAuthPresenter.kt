package com.melleto.contributor.ui.feature.home.my_data.social

/**
 * The calls the social connect screen makes.
 */
interface SocialAuthPresenter {
    fun connectSocialAccount(userId: String, socialPlatform: String)
}

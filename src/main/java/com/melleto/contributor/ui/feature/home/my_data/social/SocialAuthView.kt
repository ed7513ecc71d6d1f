package com.melleto.contributor.ui.feature.home.my_data.social

/**
 * What SocialAuthPresenter hands back to the social connect screen.
 */
interface SocialAuthView {
    var presenter: SocialAuthPresenter
    fun setupFacebookHelper()
    fun showSuccess()
    fun showFailure()
    fun resetState()
}

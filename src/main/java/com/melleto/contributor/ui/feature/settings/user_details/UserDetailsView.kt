package com.melleto.contributor.ui.feature.settings.user_details

import com.melleto.contributor.data.entity.User

/**
 * What the personal-details presenter hands back to its screen.
 */
interface UserDetailsView {
    var presenter: UserDetailsPresenter
    fun initViews()
    fun bindViews()
    fun showUser(user: User)
    fun showStringMessage(message: Int)
    fun showErrorMessage(requestType: Int, message: String)
}

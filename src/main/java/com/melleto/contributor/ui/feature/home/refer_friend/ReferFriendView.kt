package com.melleto.contributor.ui.feature.home.refer_friend

import com.melleto.contributor.data.entity.User

/**
 * What the refer-a-friend presenter hands back to its screen.
 */
interface ReferFriendView {
    fun setupUi()
    fun initViews()
    fun showLoading()
    fun hideLoading()
    fun showUser(user: User)
    fun showMessage(content: String)
}

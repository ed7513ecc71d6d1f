package com.melleto.contributor.ui.feature.settings

import com.melleto.contributor.data.entity.User

/**
 * What the settings presenter hands back to the settings screen.
 */
interface SettingsView {
    fun bindClickListeners()
    fun onUserLoaded(user: User)
    fun showMessage(operationResult: String)
    fun showMessageRes(operationResult: Int)
    fun onNothing()
    fun onSettingsTabSelected()
    fun logoutUser()
    fun onRetry()
}

package com.melleto.contributor.ui.feature.settings

/**
 * The settings screen's calls: its user, logout, account deletion and the test-user tools.
 */
interface SettingsPresenter {
    fun load()
    fun logout()
    fun deleteAccount()
    fun runNetworkVote(isIntervaled: Boolean)
    fun runProfileMaintenance()
    fun runProcessDataInbox()
}

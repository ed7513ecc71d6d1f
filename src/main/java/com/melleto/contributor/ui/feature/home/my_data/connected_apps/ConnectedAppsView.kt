package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import com.melleto.contributor.data.entity.ConnectedApps

/**
 * What ConnectedAppsPresenter hands back to one group's connected-apps screen.
 */
interface ConnectedAppsView {
    fun setupViews()
    fun bindNavigateUp()
    fun openConnectedApp(actionType: String, connectedAppItem: ConnectedApps)
    fun showSurveyPartners(surveyPartners: List<ConnectedApps>)
    fun showMessage(message: Int)
}

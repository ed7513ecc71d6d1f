package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import com.melleto.contributor.data.entity.ConnectedApps

/**
 * The calls the connected-apps screen makes.
 */
interface ConnectedAppsPresenter {
    fun loadConnectedApps(group: String)
    fun onAppAction(actionType: String, connectedApp: ConnectedApps)
}

package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import com.melleto.contributor.data.entity.ConnectedApps

/**
 * Told when a connected app's action is tapped: "details" for a connected app, "connect" otherwise.
 */
interface ConnectedAppActionListener {
    fun dispatchAction(actionType: String, item: ConnectedApps)
}

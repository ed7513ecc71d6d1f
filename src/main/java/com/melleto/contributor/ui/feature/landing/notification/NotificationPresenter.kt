package com.melleto.contributor.ui.feature.landing.notification

import com.melleto.contributor.data.api.request.UpdateTokenRequest

/**
 * The notification choice screen's call: send the device token and the choice. Without a token
 * (a null request) only the choice is sent.
 */
interface NotificationPresenter {
    fun updateToken(updateTokenRequest: UpdateTokenRequest?, isReceivingNotifications: Boolean)
}

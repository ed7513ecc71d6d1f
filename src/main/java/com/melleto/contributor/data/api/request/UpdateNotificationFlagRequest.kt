/*
 * Gson body with two flags: whether the user has made a notification choice, and whether
 * notifications are on.
 */
package com.melleto.contributor.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateNotificationFlagRequest constructor(

    @SerializedName("has_decided_notifications") val hasDecidedNotifications: Boolean,
    @SerializedName("is_receiving_notifications") val isReceivingNotifications: Boolean
)

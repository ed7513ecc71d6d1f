/*
 * Pairs a device token with an id that DeviceIdProvider generates by default.
 */
package com.melleto.contributor.data.entity

import androidx.room.PrimaryKey

import com.melleto.contributor.utils.DeviceIdProvider

data class DeviceProperties(
    val deviceToken: String,
    @PrimaryKey
    val deviceId: String = DeviceIdProvider.generateId()
)

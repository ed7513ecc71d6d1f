/*
 * Stores the service state in private SharedPreferences as the enum's name and reads it back from
 * the same file and key.
 */
@file:JvmName("ServiceStateKt")

package com.melleto.screenrecorder.entity

import android.content.Context
import android.content.SharedPreferences

private const val key = "SCREEN_RECORDER_SERVICE_STATE"
private const val name = "SCREEN_RECORDER_SERVICE_KEY"

private fun getPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

fun getServiceState(context: Context): ServiceState {
    // Defaults to STOPPED when nothing has been stored yet
    val data = getPreferences(context).getString(key, ServiceState.STOPPED.name)
    // Any stored string that isn't a ServiceState name makes valueOf throw
    // IllegalArgumentException.
    return ServiceState.valueOf(data ?: ServiceState.NOT_INITIALIZED.name)
}

fun setServiceState(context: Context, state: ServiceState) {
    val database = getPreferences(context).edit()
    database.putString(key, state.name)
    database.apply()
}

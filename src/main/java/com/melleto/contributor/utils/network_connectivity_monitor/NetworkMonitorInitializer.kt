/*
 * Keeps a process-wide flag of whether the device has a default network. initialize seeds the flag
 * from the active network, then registers a default-network callback that sets it on availability
 * and clears it on loss.
 */
package com.melleto.contributor.utils.network_connectivity_monitor

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import logging.Logger

/**
 * Follows the device's default network once per process: [isConnected] tells whether one is up.
 */
object NetworkMonitorInitializer {
    /**
     * Volatile because the callback writes the flag while other threads read it.
     */
    @Volatile
    var isConnected = false
        private set
    private var initialized = false

    fun initialize(application: Application) {
        // A second call returns here, so one process registers one callback.
        if (initialized) return
        initialized = true
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Seeded before registering, so readers get a value before the first callback; a null
        // activeNetwork counts as offline.
        isConnected = connectivityManager.activeNetwork != null
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                isConnected = true
                Logger.debug("Network available")
            }

            override fun onLost(network: Network) {
                isConnected = false
                Logger.debug("Network lost")
            }
        })
    }
}

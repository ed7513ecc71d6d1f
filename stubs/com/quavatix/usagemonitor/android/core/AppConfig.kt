// Stand-in for the usage SDK's AppConfig (not served): the build's server group and flavour.
package com.quavatix.usagemonitor.android.core

class AppConfig private constructor() {
    fun defaultServerGroupId(): String = "www.monitor.example"

    fun isDevelopment(): Boolean = false

    companion object {
        val instance = AppConfig()
    }
}

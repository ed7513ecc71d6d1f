// Stand-in for the usage SDK's SettingsObserver (not served).
package com.quavatix.usagemonitor.android.settings

interface SettingsObserver {
    fun onSettingsChanged(keysAffected: Set<String>)
}

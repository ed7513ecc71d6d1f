// Stand-in for the usage SDK's InternalSettingsObserver (not served).
package com.quavatix.usagemonitor.android.settings

interface InternalSettingsObserver {
    fun onChanged(keysAffected: Set<String>)
}

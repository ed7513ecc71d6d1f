// Stand-in for the usage SDK's settings store (com.quavatix.usagemonitor.android.settings, not
// served): typed values by key, held in memory for the process; keys starting with "_" are hidden.
package com.quavatix.usagemonitor.android.settings

class PersistentStore {
    internal val values = linkedMapOf<String, Any?>()

    fun keys(): Set<String> = values.keys.toSet()

    fun isHidden(key: String): Boolean = key.startsWith("_")
}

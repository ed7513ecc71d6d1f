// Stand-in for the usage SDK's BaseSettings (not served), base of PassiveSettings: a named
// PersistentStore with typed reads and observers, the settings revision and request URL.
package com.quavatix.usagemonitor.android.settings

abstract class BaseSettings<O>(val name: String) {
    val persistentStore = PersistentStore()
    val observers = mutableListOf<O>()

    abstract fun createDefaults(clearFirst: Boolean)
    abstract fun getSettingsRevision(): Int
    abstract fun getUrlForSettingsRequest(): String?
    abstract fun postSettingsChangedEvent(keysAffected: Set<String>)

    fun getString(key: String): String? = persistentStore.values[key] as? String
    fun getInteger(key: String): Int = (persistentStore.values[key] as? Number)?.toInt() ?: 0
}

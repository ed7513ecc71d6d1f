// Stand-in for the usage SDK's SettingsBase (not served), base of InternalSettings: a named
// PersistentStore with typed reads, an editor that tells observers what changed, and defaults.
package com.quavatix.usagemonitor.android.settings

abstract class SettingsBase<O>(val name: String) {
    val persistentStore = PersistentStore()
    val observers = mutableListOf<O>()

    abstract fun createDefaults(clearFirst: Boolean)
    abstract fun postSettingsChangedEvent(keysAffected: MutableSet<String>)

    fun getBoolean(key: String): Boolean = persistentStore.values[key] as? Boolean ?: false

    /** A writer whose commit tells the observers which keys changed. */
    val editor: Editor get() = Editor()

    inner class Editor {
        private val writer = PersistentSettingsWriter(persistentStore)
        fun set(key: String, value: String?) = writer.set(key, value)
        fun commit() {
            val changed = writer.commit()
            if (changed.isNotEmpty()) postSettingsChangedEvent(changed.toMutableSet())
        }
    }
}

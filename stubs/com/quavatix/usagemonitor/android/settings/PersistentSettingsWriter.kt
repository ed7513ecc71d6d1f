// Stand-in for the usage SDK's PersistentSettingsWriter (not served): collects writes to a
// PersistentStore and applies them on save()/commit().
package com.quavatix.usagemonitor.android.settings

class PersistentSettingsWriter(private val store: PersistentStore) {
    private val pending = linkedMapOf<String, Any?>()
    private var clear = false

    fun clear() { clear = true; pending.clear() }
    fun putString(key: String, value: String?) { pending[key] = value }
    fun setString(key: String, value: String?) = putString(key, value)
    fun set(key: String, value: String?) = putString(key, value)
    fun putInt(key: String, value: Int) { pending[key] = value }
    fun putLong(key: String, value: Long) { pending[key] = value }
    fun putBoolean(key: String, value: Boolean) { pending[key] = value }

    /** Applies the writes and returns the keys they changed. */
    fun save(): Set<String> {
        val changed = pending.filter { store.values[it.key] != it.value }.keys.toMutableSet()
        if (clear) { changed.addAll(store.values.keys); store.values.clear() }
        store.values.putAll(pending)
        pending.clear(); clear = false
        return changed
    }

    fun commit(): Set<String> = save()
}

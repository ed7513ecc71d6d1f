/*
 * Exposes an Expo native module named AuthMigration that lets JavaScript read values stored in two
 * Android SharedPreferences files. Each lookup checks "MeasurePrefs" first and then the
 * package-derived default file. getPrefs and defaultSharedPrefsName serve all three async
 * functions. The getter returns the first hit as a string, the existence check returns a boolean,
 * and the dump merges both files into one map. Nothing here writes or removes preferences.
 */
package expo.modules.authmigration

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AuthMigrationModule : Module() {
  private val TAG = "AuthMigration"

  /**
   * Returns null instead of throwing when there is no React context or opening fails, so callers
   * treat an unreachable file the same as a missing key.
   */
  private fun getPrefs(name: String): SharedPreferences? {
    return try {
      Log.d(TAG, "🔓 [getPrefs] Attempting to open SharedPreferences: '$name'")
      val prefs = appContext.reactContext?.getSharedPreferences(name, Context.MODE_PRIVATE)
      if (prefs != null) {
        Log.d(TAG, "✅ [getPrefs] Successfully opened '$name'")
      } else {
        Log.w(TAG, "❌ [getPrefs] Failed to open '$name' (context may be null)")
      }
      prefs
    } catch (e: Exception) {
      Log.e(TAG, "❌ [getPrefs] Exception opening '$name': ${e.message}", e)
      null
    }
  }

  /**
   * For package "com.example.app" this yields "com.example.app_preferences", the name Android
   * gives default preferences; without a context the package is empty and "default_prefs" is used
   * instead.
   */
  private fun defaultSharedPrefsName(): String {
    val pkg = appContext.reactContext?.packageName ?: ""
    val prefsName = if (pkg.isNotEmpty()) {
      "${pkg}_preferences"
    } else {
      "default_prefs"
    }
    Log.d(TAG, "📝 [defaultSharedPrefsName] Generated prefs name: '$prefsName' (from package: '$pkg')")
    return prefsName
  }

  override fun definition() = ModuleDefinition {
    Name("AuthMigration")

    AsyncFunction("getLegacySharedPreference") { key: String ->
      Log.d(TAG, "🔍 [getLegacySharedPreference] Looking for key: '$key'")
      Log.d(TAG, "📦 [getLegacySharedPreference] Current app package: ${appContext.reactContext?.packageName}")

      // Special handling for user_id - stored as Int, but returned as String
      if (key == "user_id") {
        Log.d(TAG, "🔍 [getLegacySharedPreference] Special handling for user_id (stored as Int)")

        // Check MeasurePrefs for Int user_id
        val measurePrefs = getPrefs("MeasurePrefs")
        // -1 marks an absent key, and only positive ids count, so a stored 0 or negative id falls
        // through to the next file. A user_id stored as a non-Int makes getInt throw outside
        // getPrefs' try, which fails the call.
        val userIdInt = measurePrefs?.getInt(key, -1)
        if (userIdInt != null && userIdInt > 0) {
          Log.d(TAG, "✅ [getLegacySharedPreference] Found user_id in MeasurePrefs: $userIdInt")
          // A stored Int such as 4213 resolves to the string "4213".
          return@AsyncFunction userIdInt.toString()
        }

        // Check default prefs for Int user_id
        val defaultName = defaultSharedPrefsName()
        val legacyPrefs = getPrefs(defaultName)
        val userIdIntLegacy = legacyPrefs?.getInt(key, -1)
        if (userIdIntLegacy != null && userIdIntLegacy > 0) {
          Log.d(TAG, "✅ [getLegacySharedPreference] Found user_id in $defaultName: $userIdIntLegacy")
          return@AsyncFunction userIdIntLegacy.toString()
        }

        Log.w(TAG, "❌ [getLegacySharedPreference] user_id not found as Int in any prefs")
        return@AsyncFunction null
      }

      // Standard string handling for other keys
      // 1) Primary: MeasurePrefs
      Log.d(TAG, "🔍 [getLegacySharedPreference] Checking primary: 'MeasurePrefs'")
      val primary = getPrefs("MeasurePrefs")
      // The first file holding the key wins, even when the value is an empty string; the default
      // file is then never opened.
      primary?.getString(key, null)?.let { value ->
        Log.d(TAG, "✅ [getLegacySharedPreference] Found '$key' in MeasurePrefs (length: ${value.length})")
        return@AsyncFunction value
      }
      Log.d(TAG, "❌ [getLegacySharedPreference] Key '$key' not found in MeasurePrefs")

      // 2) Fallback: {package}_preferences (default prefs)
      val defaultName = defaultSharedPrefsName()
      Log.d(TAG, "🔍 [getLegacySharedPreference] Checking default: '$defaultName'")
      val legacyPrefs = getPrefs(defaultName)
      // A null here means the key was absent from both files, or neither could be opened, and is
      // what JavaScript receives.
      val fallbackValue = legacyPrefs?.getString(key, null)

      if (fallbackValue != null) {
        Log.d(TAG, "✅ [getLegacySharedPreference] Found '$key' in $defaultName (length: ${fallbackValue.length})")
      } else {
        Log.w(TAG, "❌ [getLegacySharedPreference] Key '$key' not found in $defaultName")
        Log.w(TAG, "⚠️  [getLegacySharedPreference] Token migration will fail - no legacy data found!")
      }

      return@AsyncFunction fallbackValue
    }

    // Diagnostic: dump entries to understand what's in storage
    AsyncFunction("getAllLegacySharedPreferences") {
      Log.d(TAG, "📋 [getAllLegacySharedPreferences] Dumping all SharedPreferences...")

      val allEntries = mutableMapOf<String, Any?>()
      val primary = getPrefs("MeasurePrefs")
      // An unopenable file contributes an empty map, so the merge still runs.
      val primaryEntries = primary?.all ?: emptyMap<String, Any>()
      Log.d(TAG, "📦 [getAllLegacySharedPreferences] MeasurePrefs: ${primaryEntries.size} entries")

      val defaultName = defaultSharedPrefsName()
      val legacyPrefs = getPrefs(defaultName)
      val legacyEntries = legacyPrefs?.all ?: emptyMap<String, Any>()
      Log.d(TAG, "📦 [getAllLegacySharedPreferences] $defaultName: ${legacyEntries.size} entries")

      // Legacy entries go in first so that MeasurePrefs entries overwrite them on duplicate keys;
      // a key present in both files reports its MeasurePrefs value.
      allEntries.putAll(legacyEntries)
      allEntries.putAll(primaryEntries)

      Log.d(TAG, "📊 [getAllLegacySharedPreferences] Total merged entries: ${allEntries.size}")
      if (allEntries.isNotEmpty()) {
        Log.d(TAG, "🔑 [getAllLegacySharedPreferences] Keys found: ${allEntries.keys.joinToString(", ")}")
      }

      return@AsyncFunction allEntries
    }

    // Check if a key exists without reading the value
    AsyncFunction("hasLegacySharedPreference") { key: String ->
      Log.d(TAG, "🔍 [hasLegacySharedPreference] Checking if key exists: '$key'")

      val primary = getPrefs("MeasurePrefs")
      // contains ignores the stored type, so an Int user_id of 0 or -1 counts as present here even
      // though the getter returns null for it.
      if (primary?.contains(key) == true) {
        Log.d(TAG, "✅ [hasLegacySharedPreference] Key '$key' exists in MeasurePrefs")
        return@AsyncFunction true
      }

      val defaultName = defaultSharedPrefsName()
      val legacyPrefs = getPrefs(defaultName)
      // The == true comparison turns a null prefs into false.
      val exists = legacyPrefs?.contains(key) == true

      if (exists) {
        Log.d(TAG, "✅ [hasLegacySharedPreference] Key '$key' exists in $defaultName")
      } else {
        Log.d(TAG, "❌ [hasLegacySharedPreference] Key '$key' not found in any prefs")
      }

      return@AsyncFunction exists
    }
  }
}

// Stand-in for the usage-monitoring vendor SDK (com.quavatix.usagemonitor), which no registry
// serves: only the members the app calls. No vendor service is reached: activation and the
// registered e-mail are kept in local preferences, registration answers with the local broadcasts
// the app listens for (ACTION_REGISTRATION_SUCCEEDED / ACTION_REGISTRATION_FAILED) until
// acknowledged, and permission states are read from the device.
package com.quavatix.usagemonitor.android

import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Process
import android.provider.Settings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.security.KeyStore

object UMSDK {
    enum class PermissionStatus { PERMISSION_GRANTED, PERMISSION_REQUIRED, FEATURE_NOT_ENABLED }

    /** What the host app hands the SDK at start: its context. */
    interface UsageProvider {
        val context: Context
    }

    const val ACTION_REGISTRATION_SUCCEEDED = "ACTION_REGISTRATION_SUCCEEDED"
    const val ACTION_REGISTRATION_FAILED = "ACTION_REGISTRATION_FAILED"
    const val EXTRA_REGISTRATION_FAILURE_REASON = "EXTRA_REGISTRATION_FAILURE_REASON"
    private const val EXTRA_BROADCAST_ID = "EXTRA_BROADCAST_ID"

    private var context: Context? = null
    private val unacknowledged = linkedMapOf<Long, Intent>()
    private var nextBroadcastId = 0L

    private val prefs get() = requireNotNull(context) { "UMSDK.onAppStart not called" }
        .getSharedPreferences("UMSDK", Context.MODE_PRIVATE)

    /** True in the app's main process (secondary processes are named "package:suffix"). */
    fun isMainProcess(): Boolean = !Application.getProcessName().contains(':')

    fun onAppStart(sdkKey: String, provider: UsageProvider) {
        context = provider.context.applicationContext
        prefs.edit().putString("sdkKey", sdkKey).apply()
    }

    fun isSDKActivated(): Boolean = context != null && prefs.getBoolean("sdkActivated", false)
    fun activateSDK() = prefs.edit().putBoolean("sdkActivated", true).apply()
    fun deactivateSDK() = prefs.edit().putBoolean("sdkActivated", false).apply()

    fun isUserRegistered(): Boolean = !prefs.getString("registeredEmail", null).isNullOrEmpty()

    /** Registers the user by e-mail and answers with a local registration broadcast. */
    fun register(email: String, panelistId: String?) {
        val intent = if (email.isNotBlank() && isSDKActivated()) {
            prefs.edit().putString("registeredEmail", email).putString("panelistId", panelistId).apply()
            Intent(ACTION_REGISTRATION_SUCCEEDED)
        } else {
            Intent(ACTION_REGISTRATION_FAILED).putExtra(EXTRA_REGISTRATION_FAILURE_REASON, if (email.isBlank()) 1 else 2)
        }
        val id = nextBroadcastId++
        intent.putExtra(EXTRA_BROADCAST_ID, id)
        unacknowledged[id] = intent
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    fun acknowledgeBroadcast(intent: Intent) {
        unacknowledged.remove(intent.getLongExtra(EXTRA_BROADCAST_ID, -1))
    }

    fun resendUnacknowledgedBroadcasts() {
        val ctx = context ?: return
        unacknowledged.values.toList().forEach { LocalBroadcastManager.getInstance(ctx).sendBroadcast(it) }
    }

    /** Clears the onboarding state so the permission steps start again. */
    fun prepareForOnboarding() = prefs.edit().putBoolean("onboardingComplete", false).apply()

    /** Usage access (App Ops GET_USAGE_STATS) is the base of every collection feature. */
    private fun usageAccessGranted(ctx: Context): Boolean {
        val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    private fun status(granted: (Context) -> Boolean): PermissionStatus {
        val ctx = context ?: return PermissionStatus.FEATURE_NOT_ENABLED
        if (!isSDKActivated()) return PermissionStatus.FEATURE_NOT_ENABLED
        return if (usageAccessGranted(ctx) && granted(ctx)) PermissionStatus.PERMISSION_GRANTED else PermissionStatus.PERMISSION_REQUIRED
    }

    fun getAccessibilityPermissionStatus(): PermissionStatus = status { ctx ->
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?.contains(ctx.packageName) == true
    }

    fun getVPNPermissionStatus(): PermissionStatus = status { ctx -> VpnService.prepare(ctx) == null }

    /** Granted when a user-installed CA certificate is present in the Android CA store. */
    fun getCertificatePermissionStatus(): PermissionStatus = status {
        try {
            KeyStore.getInstance("AndroidCAStore").apply { load(null) }.aliases().toList().any { it.startsWith("user:") }
        } catch (e: Exception) {
            false
        }
    }
}

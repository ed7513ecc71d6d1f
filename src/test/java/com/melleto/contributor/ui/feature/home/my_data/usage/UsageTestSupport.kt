/*
 * Puts the Robolectric device into the state a user reaches after granting the usage collection's
 * permissions, and adds a click helper for screens whose view ids repeat. Usage access is set
 * through the shadow AppOpsManager, the VPN through ShadowVpnService's prepare result, and
 * accessibility through the secure settings string. The user CA certificate is supplied by a JCA
 * provider that answers for the AndroidCAStore key store type. installUserCertificate and
 * removeUserCertificate must be called in pairs, because providers added with Security.addProvider
 * stay for the whole JVM.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** My data's row of the app-and-browser collection. */
const val USAGE_ROW = "App and browser data"

/** Usage access granted to the app, as the user does in the system settings. */
fun grantUsageAccess(context: Context) {
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // MODE_ALLOWED on the usage-stats op for this app's own uid and package is the state
    // AppOpsManager reports once usage access is on.
    shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
}

/** Every permission the collection needs granted: usage access, the VPN, the user CA certificate and the accessibility service. */
fun grantEveryUsagePermission(context: Context) {
    grantUsageAccess(context)
    // A null prepare result makes VpnService.prepare report that no consent dialog is needed,
    // meaning the VPN is already allowed.
    ShadowVpnService.setPrepareResult(null)
    installUserCertificate()
    // Written as package/.Usage, with the class name relative to the package. putString replaces
    // any services already listed in the setting.
    Settings.Secure.putString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${context.packageName}/.Usage")
}

/** Clicks the shown view with [id]. */
fun Activity.click(id: Int) = window.decorView.findViewsWithId(id).first { it.isShown }.performClick()

/**
 * Walks the tree depth first, testing each view before its children, and returns every match. If a
 * hidden view and a shown view both carry the id, click takes the shown one; if none is shown,
 * first throws NoSuchElementException.
 */
private fun View.findViewsWithId(id: Int): List<View> =
    (if (this.id == id) listOf(this) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findViewsWithId(id) } } ?: emptyList())

/** The Android CA store holding one user-installed certificate, as after the user installs the VPN certificate. */
class UserCaStore : java.security.KeyStoreSpi() {
    // The one alias starts with user:, the prefix the Android CA store gives user-installed
    // certificates. engineSize, engineContainsAlias and engineIsCertificateEntry all agree on this
    // single entry.
    private val alias = "user:usage-vpn-ca"
    override fun engineAliases(): java.util.Enumeration<String> = java.util.Collections.enumeration(listOf(alias))
    override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
    override fun engineContainsAlias(a: String) = a == alias
    override fun engineSize() = 1
    // Key, certificate and date lookups return null, so a reader can learn only that the alias
    // exists, not the certificate behind it.
    override fun engineGetKey(a: String, p: CharArray?): java.security.Key? = null
    override fun engineGetCertificateChain(a: String): Array<java.security.cert.Certificate>? = null
    override fun engineGetCertificate(a: String): java.security.cert.Certificate? = null
    override fun engineGetCreationDate(a: String): java.util.Date? = null
    // Writes, deletes and stores are accepted and ignored, so the store's content never changes.
    override fun engineSetKeyEntry(a: String, k: java.security.Key, p: CharArray?, c: Array<java.security.cert.Certificate>?) {}
    override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<java.security.cert.Certificate>?) {}
    override fun engineSetCertificateEntry(a: String, c: java.security.cert.Certificate) {}
    override fun engineDeleteEntry(a: String) {}
    override fun engineIsKeyEntry(a: String) = false
    override fun engineIsCertificateEntry(a: String) = a == alias
    override fun engineGetCertificateAlias(c: java.security.cert.Certificate): String? = null
    override fun engineStore(s: java.io.OutputStream?, p: CharArray?) {}
}

/**
 * The Provider constructor taking a double version is deprecated, hence the suppression.
 * addProvider appends at the lowest priority and returns -1 without replacing anything when a
 * provider of that name is already installed.
 */
@Suppress("DEPRECATION")
fun installUserCertificate() = java.security.Security.addProvider(
    object : java.security.Provider("UsageTestCaStore", 1.0, "Android CA store with a user certificate") {
        // Maps the KeyStore type AndroidCAStore to UserCaStore by class name, so
        // KeyStore.getInstance for that type can be served by this provider when no earlier
        // provider supplies it.
        init { put("KeyStore.AndroidCAStore", UserCaStore::class.java.name) }
    })

/**
 * Removes by the same name used at install.
 */
fun removeUserCertificate() = java.security.Security.removeProvider("UsageTestCaStore")

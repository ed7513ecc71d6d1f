package com.melleto.contributor.ui.feature.home.my_data.usage

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Backend stand-in started and the seed's test user signed in as the app does after a login. */
fun startSignedIn(context: Context): BackendServer {
    AppPreferences.init(context)
    AppPreferences.getSharedPreferences().edit().clear().commit()
    val server = BackendServer.start(0).also { AppComponent.apiBaseUrl = it.baseUrl() }
    runBlocking {
        val repository = AppComponent.provideAuthRepository(context)
        val user = (repository.loginUser(1, LoginRequest("test@contributor.test", "test1234", "token", "android")) as Result.Success)
            .data.responseData as User
        withContext(Dispatchers.IO) {
            repository.saveUser(user)
            val communities = AppComponent.provideDatabase(context).getCommunityDAO()
            communities.saveCommunity(AppUtils.defaultCommunity)
            communities.markCommunityForOnBoarding(AppUtils.defaultCommunity.slug)
        }
    }
    return server
}

fun stopBackend(server: BackendServer) {
    server.stop()
    AppComponent.apiBaseUrl = null
}

/** Usage access granted to the app, as the user does in the system settings. */
fun grantUsageAccess(context: Context) {
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
}

/** Runs the main looper until [condition] holds. */
fun waitUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

fun Activity.shows(text: String): Boolean {
    fun collect(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }
    return collect(window.decorView).any { it.contains(text) }
}

/** Clicks the shown view with [id]. */
fun Activity.click(id: Int) = window.decorView.findViewsWithId(id).first { it.isShown }.performClick()

private fun View.findViewsWithId(id: Int): List<View> =
    (if (this.id == id) listOf(this) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).findViewsWithId(id) } } ?: emptyList())

/** The Android CA store holding one user-installed certificate, as after the user installs the VPN certificate. */
class UserCaStore : java.security.KeyStoreSpi() {
    private val alias = "user:usage-vpn-ca"
    override fun engineAliases(): java.util.Enumeration<String> = java.util.Collections.enumeration(listOf(alias))
    override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
    override fun engineContainsAlias(a: String) = a == alias
    override fun engineSize() = 1
    override fun engineGetKey(a: String, p: CharArray?): java.security.Key? = null
    override fun engineGetCertificateChain(a: String): Array<java.security.cert.Certificate>? = null
    override fun engineGetCertificate(a: String): java.security.cert.Certificate? = null
    override fun engineGetCreationDate(a: String): java.util.Date? = null
    override fun engineSetKeyEntry(a: String, k: java.security.Key, p: CharArray?, c: Array<java.security.cert.Certificate>?) {}
    override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<java.security.cert.Certificate>?) {}
    override fun engineSetCertificateEntry(a: String, c: java.security.cert.Certificate) {}
    override fun engineDeleteEntry(a: String) {}
    override fun engineIsKeyEntry(a: String) = false
    override fun engineIsCertificateEntry(a: String) = a == alias
    override fun engineGetCertificateAlias(c: java.security.cert.Certificate): String? = null
    override fun engineStore(s: java.io.OutputStream?, p: CharArray?) {}
}

@Suppress("DEPRECATION")
fun installUserCertificate() = java.security.Security.addProvider(
    object : java.security.Provider("UsageTestCaStore", 1.0, "Android CA store with a user certificate") {
        init { put("KeyStore.AndroidCAStore", UserCaStore::class.java.name) }
    })

fun removeUserCertificate() = java.security.Security.removeProvider("UsageTestCaStore")

package com.melleto.contributor

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests share: the backend stand-in, the seed's user signed in, waiting on the main looper, finding texts. */
object TestSupport {
    const val EMAIL = "test@contributor.test"
    const val PASSWORD = "test1234"

    /**
     * Signs [email] in as the app does after a login (the User row, its tokens and session flags)
     * and keeps the community to onboard into: the backend's [community], or the app's default one.
     */
    fun signIn(context: Context, email: String = EMAIL, password: String = PASSWORD, community: String? = null): User = runBlocking {
        val auth = AppComponent.provideAuthRepository(context)
        val user = (auth.loginUser(1, LoginRequest(email, password, "token", "android")) as Result.Success)
            .data.responseData as User
        val communities = AppComponent.provideCommunityRepository(context)
        val details = community?.let { (communities.getCommunityDetails(2, it) as Result.Success).data.responseData as Community }
        withContext(Dispatchers.IO) {
            auth.saveUser(user)
            auth.saveSessionFlags(user)
            if (details == null) communities.myCommunityOrDefault() else communities.saveOnboardingCommunity(details)
        }
        user
    }

    /**
     * The backend stand-in around each test: started with the app pointed at it and what an earlier
     * test left in the preferences and the database (both live as long as the test JVM) cleared,
     * the seed's user signed in unless [signedIn] is false (see [signIn] for [community]); stopped after.
     */
    class Backend(private val signedIn: Boolean = true, private val community: String? = null) : ExternalResource() {
        private lateinit var server: BackendServer

        /** The seed user's account on the backend. */
        val account get() = server.state().account(EMAIL)

        fun state() = server.state()

        fun baseUrl() = server.baseUrl()

        override fun before() {
            val context = RuntimeEnvironment.getApplication()
            AppPreferences.init(context)
            AppPreferences.getSharedPreferences().edit().clear().commit()
            runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).clearAllTables() }
            // JobIntentService keeps each service's enqueuer (and the JobScheduler of the first app it
            // met) in a static map: a fresh one binds to this test's scheduler.
            (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            server = BackendServer.start(0).also { AppComponent.apiBaseUrl = it.baseUrl() }
            if (signedIn) signIn(context, community = community)
        }

        override fun after() {
            server.stop()
            AppComponent.apiBaseUrl = null
            // Screens a test leaves open keep their local receivers: the next test gets a fresh LocalBroadcastManager.
            LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
            // Nor does its last snackbar hold the next test's first one back: the snackbar queue keeps a waiting one only weakly.
            Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the main looper (and its clock) in 100 ms steps until [condition] holds, while the backend answers on other threads. */
    fun waitUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        do {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        } while (!condition())
    }

    /** The texts of the shown TextViews under [view], leaving out faded-out groups. */
    fun texts(view: View?): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> if (view.alpha == 0f) emptyList() else (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Whether a shown text under [view] contains [text]. */
    fun shows(view: View?, text: String) = texts(view).any { it.contains(text) }

    /** Whether the activity's window shows [text], a snackbar's too. */
    fun Activity.shows(text: String) = shows(window.decorView, text)

    /** The shown TextView under [view] whose text is [text]. */
    fun findText(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.isShown && it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Lays the list out on a tall screen so every row has a view holder. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
    }

    /** The row view of the list that shows [text]. */
    fun row(list: RecyclerView, text: String): View {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it, text) }
    }
}

package com.melleto.contributor.ui.feature.settings

import android.app.Activity
import android.content.Context
import android.os.Looper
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

/** Runs the main looper in 100 ms steps until [condition] holds. */
fun waitUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** Every text the activity's window shows, a snackbar's too. */
fun Activity.shownTexts(): List<String> {
    fun collect(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }
    return collect(window.decorView)
}

fun Activity.shows(text: String) = shownTexts().any { it.contains(text) }

/**
 * Starts the backend stand-in for the app and signs the seed's test user in as the app does after
 * a login: the User row and its tokens kept, the default community marked for onboarding.
 */
fun startSignedIn(context: Context, email: String = "test@contributor.test", password: String = "test1234"): BackendServer {
    AppPreferences.init(context)
    AppPreferences.getSharedPreferences().edit().clear().commit()
    runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).clearAllTables() }
    val server = BackendServer.start(0).also { AppComponent.apiBaseUrl = it.baseUrl() }
    runBlocking {
        val repository = AppComponent.provideAuthRepository(context)
        val user = (repository.loginUser(1, LoginRequest(email, password, "token", "android")) as Result.Success)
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

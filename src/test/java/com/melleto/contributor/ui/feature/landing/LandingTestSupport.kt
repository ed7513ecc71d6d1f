package com.melleto.contributor.ui.feature.landing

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (and its clock) in 100 ms steps until condition holds. */
fun waitUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** Every text the activity's window shows, e.g. to find a snackbar's message. */
fun Activity.shownTexts(): List<String> {
    fun collect(view: View): List<String> = when (view) {
        is ViewGroup -> if (view.alpha == 0f) emptyList() else (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }
    return collect(window.decorView)
}

/**
 * Starts the backend stand-in, points the app at it and clears what an earlier test left in the
 * preferences and the database (both live as long as the test JVM).
 */
fun startBackend(context: Context): BackendServer {
    AppPreferences.init(context)
    AppPreferences.getSharedPreferences().edit().clear().commit()
    runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(context).clearAllTables() }
    return BackendServer.start(0).also { AppComponent.apiBaseUrl = it.baseUrl() }
}

fun stopBackend(server: BackendServer) {
    server.stop()
    AppComponent.apiBaseUrl = null
}

/** Signs in as the app does after a login: user, tokens and flags kept, a community to onboard into. */
fun signIn(context: Context, email: String, password: String) = runBlocking {
    val repository = AppComponent.provideAuthRepository(context)
    val user = (repository.loginUser(1, LoginRequest(email, password, "token", "android")) as Result.Success)
        .data.responseData as User
    kotlinx.coroutines.withContext(Dispatchers.IO) {
        repository.saveUser(user)
        repository.saveSessionFlags(user)
        AppComponent.provideCommunityRepository(context).myCommunityOrDefault()
    }
}

package com.melleto.contributor.ui.feature.home.wallet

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Signs test@contributor.test in against the backend stand-in as the sign-in screen does: the
 * User row and tokens, and the user's community as the one of this install.
 */
fun signIn(context: Context, server: BackendServer) {
    AppComponent.apiBaseUrl = server.baseUrl()
    val auth = AppComponent.provideAuthRepository(context)
    runBlocking(Dispatchers.IO) {
        val login = auth.loginUser(1, LoginRequest("test@contributor.test", "test1234", "", "android"))
        val user = (login as Result.Success).data.responseData as User
        auth.saveUser(user)
        val communities = AppComponent.provideDatabase(context).getCommunityDAO()
        communities.deleteAllCommunities()
        communities.saveCommunity(user.communities!!.first()!!.apply { isCurrentForOnBoarding = true })
    }
}

/** Runs the main looper until [condition] holds (the backend answers on other threads). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (!condition() && System.currentTimeMillis() < end)
}

/** The texts of the shown TextViews under [view]. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun findText(view: View, text: String): TextView? = when (view) {
    is TextView -> view.takeIf { it.isShown && it.text.toString() == text }
    is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

package com.melleto.contributor.ui.feature.home

import android.content.Context
import android.os.Looper
import java.time.Duration
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The home tests' start: the backend stand-in, and its test user signed in the way sign-in
 * leaves the app (User row, tokens in the preferences, the community for onboarding).
 */
class HomeSession(private val context: Context) {
    val server: BackendServer = BackendServer.start(0).also { AppComponent.apiBaseUrl = it.baseUrl() }
    val account get() = server.state().account(EMAIL)

    fun signIn(): User = runBlocking {
        val user = (AppComponent.provideAuthRepository(context)
            .loginUser(1, LoginRequest(EMAIL, "test1234", "token", "android")) as Result.Success)
            .data.responseData as User
        val community = (AppComponent.provideCommunityRepository(context).getCommunityDetails(2, "contributor")
                as Result.Success).data.responseData as Community
        withContext(Dispatchers.IO) {
            AppComponent.provideAuthRepository(context).saveUser(user)
            AppComponent.provideDatabase(context).getCommunityDAO().saveCommunity(community)
            AppComponent.provideDatabase(context).getCommunityDAO().markCommunityForOnBoarding("contributor")
        }
        user
    }

    /** Phone and location validated and the basic profile answered: the feed, not the welcome card. */
    fun completeWelcomeSteps() {
        account.fields.addProperty("has_validated_phone_number", true)
        account.fields.addProperty("has_validated_location", true)
        server.state().categories["basics"]!!.getAsJsonArray("questions")
            .forEach { account.answers[(it as JsonObject)["id"].asString] = JsonPrimitive("yes") }
    }

    fun stop() {
        server.stop()
        AppComponent.apiBaseUrl = null
    }

    companion object {
        const val EMAIL = "test@contributor.test"

        /** Lets the screen's pending calls answer: 1.5 s of the main looper. */
        fun settle() {
            val until = System.currentTimeMillis() + 1500
            waitFor { System.currentTimeMillis() > until }
        }

        /** Runs the main looper until [done] holds, while the backend answers on other threads. */
        fun waitFor(done: () -> Boolean) {
            val until = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                if (done()) return
                Thread.sleep(20)
            }
            assertTrue("timed out", done())
        }
    }
}

package com.melleto.contributor

import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.entity.TestUserStatus
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendConnectionTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * signedIn = false: each test logs in itself, after the rule has cleared the preferences and
     * tables.
     */
    @get:Rule val server = Backend(signedIn = false)

    private fun login(password: String) = runBlocking {
        AppComponent.provideAuthRepository(context)
            .loginUser(1, LoginRequest("test@contributor.test", password, "token", "android"))
    }

    @Test
    fun loginAcceptsOnlyTheRightPassword() {
        val user = (login("test1234") as Result.Success).data.responseData as User
        assertEquals("test@contributor.test", user.email)
        val refused = (login("wrong") as Result.Error).exception as RemoteDataSourceException
        assertEquals(400, refused.code)
        assertEquals("invalid_credentials", (refused.error as APIErrorBase).error.code)
    }

    @Test
    fun anExpiredAccessTokenIsRenewedOnceAndTwoCallsAtOnceAreBothSentAgain() {
        val user = (login("test1234") as Result.Success).data.responseData as User
        // Saved so later repository calls send this user's access token; like the other database
        // calls here, it runs on Dispatchers.IO.
        runBlocking(Dispatchers.IO) { AppComponent.provideAuthRepository(context).saveUser(user) }
        server.state().sessions[user.access]!!.issuedAt = 0

        val answers = runBlocking(Dispatchers.IO) {
            // Both calls start at once on IO, so both can meet the expired token before either
            // gets an answer.
            List(2) { async { AppComponent.provideProfileRepository(context).getTestUserStatus(1) } }.awaitAll()
        }

        answers.forEach { assertTrue((it as Result.Success).data.responseData is TestUserStatus) }
        // The stored access token differing from the login's shows the renewed token was written
        // back to the preferences.
        assertNotEquals(user.access, AppPreferences.getSharedPreferences().getString("access", null))
    }
}

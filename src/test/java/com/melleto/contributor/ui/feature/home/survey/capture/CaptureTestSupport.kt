package com.melleto.contributor.ui.feature.home.survey.capture

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The signed-in state the capture pages start from, against the backend stand-in. */
object CaptureTestSupport {

    /** Signs in the seed's user and keeps its community, as sign-in and the intro screen do. */
    fun signIn(context: Context, server: BackendServer) = runBlocking(Dispatchers.IO) {
        AppComponent.apiBaseUrl = server.baseUrl()
        val auth = AppComponent.provideAuthRepository(context)
        val login = auth.loginUser(1, LoginRequest("test@contributor.test", "test1234", "token", "android"))
        auth.saveUser((login as Result.Success).data.responseData as User)
        val community = AppComponent.provideCommunityRepository(context).getCommunityDetails(2, "contributor")
        val dao = AppComponent.provideDatabase(context).getCommunityDAO()
        dao.saveCommunity((community as Result.Success).data.responseData as Community)
        dao.markCommunityForOnBoarding("contributor")
    }

    /** Runs the main looper until [done] holds, while background work finishes. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}

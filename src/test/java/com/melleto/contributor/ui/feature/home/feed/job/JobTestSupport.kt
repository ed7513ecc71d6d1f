package com.melleto.contributor.ui.feature.home.feed.job

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.api.request.LoginRequest
import com.melleto.contributor.data.api.request.OfferDetailRequest
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The signed-in state the job screens start from, against the backend stand-in. */
object JobTestSupport {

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

    fun offer(context: Context, id: String): OfferResponse = runBlocking {
        val answer = AppComponent.provideProfileRepository(context).getOfferDetails(3, OfferDetailRequest(id))
        (answer as Result.Success).data.responseData as OfferResponse
    }

    /** Runs the main looper until [done] holds, while the calls to the backend finish. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun shows(root: View, text: String): Boolean = when (root) {
        is TextView -> root.text.toString() == text
        is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
        else -> false
    }
}

package com.melleto.contributor.ui.feature.home.my_data

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import java.time.Duration

/** The signed-in state the my-data screens start from, against the backend stand-in. */
object MyDataTestSupport {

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

    /** Runs the main looper (its clock too, for delayed posts) until [done] holds, while the calls to the backend finish. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Lays the list out on a tall screen so every row has a view holder. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
    }

    fun shows(root: View, text: String): Boolean = when (root) {
        is TextView -> root.text.toString().contains(text)
        is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
        else -> false
    }

    /** The row view of the list that shows [text]. */
    fun row(list: RecyclerView, text: String): View {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it, text) }
    }
}

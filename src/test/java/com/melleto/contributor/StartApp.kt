package com.melleto.contributor

import android.app.Activity
import android.view.View
import android.widget.Button
import backend.BackendServer
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not one of the tests): the backend stand-in on port 8080, the
 * address R.string.api_base_url names, then the app under Robolectric from its launcher intent,
 * printing what the first screen shows and where it routes.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = BackendServer.start(8080)
        val app = RuntimeEnvironment.getApplication()
        println("Backend stand-in on ${server.baseUrl()}; application ${app.javaClass.name}")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<Activity>
        val first = Robolectric.buildActivity(screen, launcher).setup().get()
        val getStarted = first.findViewById<Button>(R.id.btnGetStarted)
        waitUntil(30_000) { getStarted?.visibility == View.VISIBLE || shadowOf(first).peekNextStartedActivity() != null }
        println("First screen ${screen.simpleName} shows: ${texts(first.window.decorView)}")
        if (shadowOf(first).peekNextStartedActivity() == null) {
            waitUntil { getStarted.isClickable }
            println("Tapping \"${getStarted.text}\"")
            getStarted.performClick()
            waitUntil { shadowOf(first).peekNextStartedActivity() != null }
        }
        println("It routes to ${shadowOf(first).nextStartedActivity.component?.className}")
        server.stop()
    }
}

package com.melleto.contributor.ui.feature.home

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.melleto.contributor.TestSupport
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.ui.feature.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Phone and location (unless [location] is false) validated and the basic profile answered: the feed, not the welcome card. */
fun TestSupport.Backend.completeWelcomeSteps(location: Boolean = true) {
    account.fields.addProperty("has_validated_phone_number", true)
    if (location) account.fields.addProperty("has_validated_location", true)
    state().categories["basic"]!!.getAsJsonArray("questions")
        .forEach { account.answers[(it as JsonObject)["id"].asString] = JsonPrimitive("yes") }
}

/** Screen [T] built from the intent [from] started last, which must name [T]. */
inline fun <reified T : Activity> started(from: Activity): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup()
}

/** The signed-in home's toolbar settings button tapped: the settings it opens, once they show the seed user. */
fun openSettings(): ActivityController<SettingsActivity> {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<View>(R.id.imgHomeToolbar).performClick()
    return started<SettingsActivity>(home).also { settings -> waitUntil { settings.get().shows("Tess Tester") } }
}

/** Lets the screen's pending calls answer: 1.5 s of the main looper. */
fun settle() {
    val until = System.currentTimeMillis() + 1500
    waitUntil { System.currentTimeMillis() > until }
}

/** Answers the question on the survey's page now on top with [choices] and goes on. */
fun answer(survey: SurveyActivity, vararg choices: String) {
    var page: View? = null
    waitUntil {
        page = survey.supportFragmentManager.fragments.lastOrNull()?.view
        page?.findViewById<RecyclerView>(R.id.rvSurveyBlocks)?.run { measure(0, 0); layout(0, 0, 1080, 1920) }
        page?.let { findText(it, choices[0]) } != null
    }
    choices.forEach { findText(page!!, it)!!.performClick() }
    waitUntil { page!!.findViewById<View>(R.id.btnNext).isEnabled }
    // Next ignores taps within a second of the last one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    page!!.findViewById<View>(R.id.btnNext).performClick()
}

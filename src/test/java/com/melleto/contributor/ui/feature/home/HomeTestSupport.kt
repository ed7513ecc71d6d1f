package com.melleto.contributor.ui.feature.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.melleto.contributor.TestSupport
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.time.Duration

/** Phone and location (unless [location] is false) validated and the basic profile answered: the feed, not the welcome card. */
fun TestSupport.Backend.completeWelcomeSteps(location: Boolean = true) {
    account.fields.addProperty("has_validated_phone_number", true)
    if (location) account.fields.addProperty("has_validated_location", true)
    state().categories["basic"]!!.getAsJsonArray("questions")
        .forEach { account.answers[(it as JsonObject)["id"].asString] = JsonPrimitive("yes") }
}

/** The signed-in home as the app opens it. */
fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** Taps the row of the feed list (or of its stories, [stories]) that starts with [title]; the intent the feed starts. */
fun tapRow(activity: HomeActivity, title: String, stories: Boolean = false): Intent {
    waitUntil { texts(activity.findViewById(R.id.rvUserFeeds)).any { it.startsWith(title) } }
    settle()
    val list = activity.findViewById<RecyclerView>(R.id.rvUserFeeds).let { if (stories) it.getChildAt(0) as RecyclerView else it }
    (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).firstOrNull()?.startsWith(title) == true }.performClick()
    // The row starts its screen for a result: both records the shadow keeps of that start are taken.
    shadowOf(activity).nextStartedActivityForResult
    return shadowOf(activity).nextStartedActivity
}

/** Opens the feed's offer [title] on [home] and taps Start: the job screen and the screen it started for a result. */
fun startOffer(home: HomeActivity, title: String): Pair<JobActivity, ShadowActivity.IntentForResult> {
    val job = Robolectric.buildActivity(JobActivity::class.java, tapRow(home, title)).setup().get()
    waitUntil { job.findViewById<View?>(R.id.btnJobStartJob)?.isShown == true }
    job.findViewById<View>(R.id.btnJobStartJob).performClick()
    waitUntil { shadowOf(job).peekNextStartedActivityForResult() != null }
    return job to shadowOf(job).nextStartedActivityForResult
}

/** Hands the finished [child]'s own result to [parent], which started it. */
fun handBack(child: Activity, parent: Activity) =
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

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

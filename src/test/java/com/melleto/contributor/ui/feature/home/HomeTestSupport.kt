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
import com.melleto.contributor.TestSupport.layOut
import com.melleto.contributor.TestSupport.row
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity
import com.melleto.contributor.ui.feature.home.survey.SurveyActivity
import com.melleto.contributor.ui.feature.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import java.time.Duration

/** Phone and location (unless [location] is false) validated and the basic profile answered: the feed, not the welcome card. */
fun TestSupport.Backend.completeWelcomeSteps(location: Boolean = true) {
    account.fields.addProperty("has_validated_phone_number", true)
    if (location) account.fields.addProperty("has_validated_location", true)
    state().categories["basic"]!!.getAsJsonArray("questions")
        .forEach { account.answers[(it as JsonObject)["id"].asString] = JsonPrimitive("yes") }
}

/** Screen [T] built, as Android builds it, from the intent [from] starts next, which must name [T]. */
inline fun <reified T : Activity> started(from: Activity): ActivityController<T> {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup()
}

/** The signed-in home's toolbar settings button tapped: the settings it opens, once they show the seed user. */
fun openSettings(): ActivityController<SettingsActivity> {
    val home = home()
    home.findViewById<View>(R.id.imgHomeToolbar).performClick()
    return started<SettingsActivity>(home).also { settings -> waitUntil { settings.get().shows("Tess Tester") } }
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
fun startOffer(home: HomeActivity, title: String) = startJob(Robolectric.buildActivity(JobActivity::class.java, tapRow(home, title)).setup().get())

/** Taps Start once the [job] screen shows it: the job screen and the screen it started for a result. */
fun startJob(job: JobActivity): Pair<JobActivity, ShadowActivity.IntentForResult> {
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
    // A person taps one choice after another: each tap's answer is saved before the next.
    choices.forEach { findText(page!!, it)!!.performClick(); settle() }
    waitUntil { page!!.findViewById<View>(R.id.btnNext).isEnabled }
    // Next ignores taps within a second of the last one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    page!!.findViewById<View>(R.id.btnNext).performClick()
}

/** The signed-in home on its wallet tab, the balances and transactions loaded (a tall screen shows them all). */
fun openWallet(): HomeActivity = home().apply {
    findViewById<View>(R.id.menuWallet).performClick()
    waitUntil { findText(wallet(), "Welcome bonus") != null }
}

fun HomeActivity.wallet(): View = findViewById(R.id.rvWalletDetails)

/** The redeem button of the wallet's balance titled [title]. */
fun HomeActivity.redeemButton(title: String): View =
    (findText(wallet(), title)!!.parent.parent as View).findViewById(R.id.btnRedeem)

/** The signed-in home on its My data tab, the rows loaded. */
fun openMyData(): HomeActivity = home().apply {
    findViewById<View>(R.id.menuMyData).performClick()
    waitUntil { findViewById<RecyclerView?>(R.id.rvDataCategories)?.let { layOut(it); shows(it, "Household") } == true }
}

fun HomeActivity.myData(): RecyclerView = findViewById(R.id.rvDataCategories)

/** Taps My data's row showing [title]: the screen [T] it opens. */
inline fun <reified T : Activity> HomeActivity.openFromMyData(title: String): T {
    row(myData(), title).performClick()
    return started<T>(this).get()
}

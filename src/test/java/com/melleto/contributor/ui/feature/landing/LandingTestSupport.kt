package com.melleto.contributor.ui.feature.landing

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.landing.intro.IntroActivity
import com.melleto.contributor.ui.feature.landing.onboarding.OnBoardingActivity
import com.melleto.contributor.ui.feature.landing.onboarding.OnBoardingPagerAdapter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The intro as the program starts it: from the launcher, or from the [link] opened. */
fun intro(link: Uri? = null): IntroActivity = Robolectric.buildActivity(IntroActivity::class.java,
    link?.let { Intent(Intent.ACTION_VIEW, it) } ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

/** Taps "Get started" once the splash offers it; the intent the intro routes with. */
fun IntroActivity.getStarted(): Intent {
    val button = findViewById<Button>(R.id.btnGetStarted)
    waitUntil { button.visibility == View.VISIBLE && button.isClickable }
    button.performClick()
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** A fresh install started from the launcher (or [link]): Get started, Next on the first onboarding page, the landing screen. */
fun landing(link: Uri? = null): LandingActivity =
    Robolectric.buildActivity(OnBoardingActivity::class.java, intro(link).getStarted()).setup().get().next()

/** Taps Next on the onboarding page shown once it offers it: the landing screen it opens. */
fun OnBoardingActivity.next(): LandingActivity {
    val pager = findViewById<ViewPager>(R.id.vpOnBoarding)
    val next = (pager.adapter as OnBoardingPagerAdapter).getItem(pager.currentItem).requireView().findViewById<Button>(R.id.btnNext)
    waitUntil { next.isShown }
    next.performClick()
    return started<LandingActivity>(this).get()
}

/** On the landing screen: "sign into an existing account", the e-mail and password typed, sign in. */
fun LandingActivity.signIn(email: String, password: String): LandingActivity {
    findViewById<TextView>(R.id.tvSignIntoExistingAccount).performClick()
    waitUntil { findViewById<EditText>(R.id.etSignInEmail) != null }
    findViewById<EditText>(R.id.etSignInEmail).setText(email)
    findViewById<EditText>(R.id.etSignInPassword).setText(password)
    findViewById<TextView>(R.id.btnSignIn).performClick()
    return this
}

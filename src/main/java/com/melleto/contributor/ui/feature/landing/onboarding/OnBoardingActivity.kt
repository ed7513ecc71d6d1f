/*
 * Shows a swipeable onboarding carousel and then sends the user on to LandingActivity. On
 * creation, setupViewPager turns the OnBoardingTemplate passed in the launching intent into one
 * OnBoardingFragment per page. It binds those fragments, together with the dots indicator, to the
 * pager. onCommunityLoaded later tints the dots with the community's primary color.
 * routeFromIntent reads a bundle type from the same intent and forwards the matching extras to
 * LandingActivity in a new, cleared task.
 */
package com.melleto.contributor.ui.feature.landing.onboarding

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.JoinCommunity
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.OnBoardingTemplate
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.landing.LandingActivity
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnBoardingActivity : BaseActivity() {

    // Holds this instance so that getHostContext can return it with the concrete
    // OnBoardingActivity type.
    private val activity: OnBoardingActivity = this

    override fun getLayoutResId(): Int {
        return R.layout.activity_onboarding
    }

    override fun getContainerResId(): Int {
        return -1;
    }

    override fun onCommunityLoaded(onboardingCommunity: Community) {
        // Color.parseColor throws IllegalArgumentException if the primary string is not a
        // recognized color format such as "#RRGGBB".
        val primaryColor = Color.parseColor(getOnboardingCommunity().colorProperties.primary)
        this.dots_indicator.setDotIndicatorColor(primaryColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewPager()
    }

    override fun getHostContext(): OnBoardingActivity = activity

    override fun getScreenName(): String? {
        return null
    }

    fun setupViewPager() {
        // If the inflated layout has no pager, there is nothing to fill, so setup stops before the
        // intent is read.
        val viewPager = findViewById<ViewPager>(R.id.vpOnBoarding) ?: return
        val onBoardingTemplate: OnBoardingTemplate? = intent.getParcelableExtra("EXTRA_ARGUMENTS_DATA")

        // A missing template, or a template without a page list, yields a null adapter and leaves
        // the pager empty.
        val adapter = if (onBoardingTemplate == null) {
            null
        } else {
            val onBoardingPages = onBoardingTemplate.onBoardingPages
            if (onBoardingPages == null) {
                null
            } else {
                val fragments = ArrayList<OnBoardingFragment>()
                // Page indexes are written onto each page object before it is bundled, counting
                // from 1, so three pages get 1, 2 and 3.
                onBoardingPages.forEachIndexed { index, onBoardingPageAttributes ->
                    onBoardingPageAttributes.pageIndex = index + 1

                    fragments.add(OnBoardingFragment().apply {
                        arguments = bundleOf("EXTRA_ARGUMENTS_DATA" to onBoardingPageAttributes)
                    })
                }

                OnBoardingPagerAdapter(supportFragmentManager, fragments)
            }
        }

        viewPager.adapter = adapter
        this.dots_indicator.setViewPager(viewPager)
    }

    fun routeFromIntent() {
        // The switch runs only when a bundle type is present. An unrecognized type skips every
        // case and reaches the plain launch at the end.
        if (intent.containsExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            when(intent.extras!!.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")){
                "APPSFLYER_USER_APP_INVITE" -> {
                    Intent(this, LandingActivity::class.java).apply {
                        putExtra(
                            "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                            intent.extras!!.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
                        )
                        putExtra("EXTRA_ARGUMENTS_JOIN_URL", intent.extras!!.getString("EXTRA_ARGUMENTS_JOIN_URL"))
                    }.also {
                        // NEW_TASK with CLEAR_TASK makes LandingActivity the root of a fresh task
                        // and drops this activity and everything under it. finish() also ends this
                        // instance.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        // The return that follows each branch keeps execution from reaching the
                        // default launch below, which would start LandingActivity a second time.
                        startActivity(it);finish()
                    }.also {return}
                }
                "COMMUNITY" ->{
                    Intent(this, LandingActivity::class.java).apply {
                        putExtra(
                            "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                            intent.extras!!.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
                        )
                        putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY", intent.extras!!.getBoolean("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY"))
                        putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG",intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG"))
                        // This extra must be present and hold a JoinCommunity. A null value or any
                        // other type fails the cast and throws.
                        putExtra("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA",  intent.extras!!.getParcelable<Parcelable>("EXTRA_ARGUMENTS_INVITE_JOIN_COMMUNITY_SLUG_DATA") as JoinCommunity)
                    }.also {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(it);finish()
                    }.also {return}
                }
                "FIREBASE_USER_APP_INVITE" ->{
                    Intent(this, LandingActivity::class.java).apply {
                        putExtra(
                            "EXTRA_ARGUMENTS_BUNDLE_TYPE",
                            intent.extras!!.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
                        )
                        // This branch forwards only the invite code, alongside the bundle type.
                        putExtra("EXTRA_ARGUMENTS_INVITE_CODE", intent.extras!!.getString("EXTRA_ARGUMENTS_INVITE_CODE"))
                    }.also {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(it);finish()
                    }.also {return}
                }
            }
        }
        // This is the default route and carries no extras. It runs when no bundle type is given or
        // when the type matches none of the cases above.
        Intent(this, LandingActivity::class.java).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(it);finish()
        }
    }
}

/*
 * Serves a fixed list of onboarding fragments to a view pager; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
 */
package com.melleto.contributor.ui.feature.landing.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One OnBoardingFragment page per onboarding page, in order.
 */
class OnBoardingPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<OnBoardingFragment>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}

/*
 * Hosts the attributes screen: it tints the status bar with the onboarding community's primary
 * colour and puts a MyAttributesFragment, with an empty argument bundle, into flScreenContainer.
 */
package com.melleto.contributor.ui.feature.home.my_data.my_attributes

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.setStatusBarColor
import com.melleto.contributor.production.R

class ProfileAttributesActivity : BaseActivity() {

    private val activityContext: Context = this

    override fun getHostContext(): Context =
        activityContext

    override fun getLayoutResId(): Int {
        return R.layout.activity_profile_attributes
    }

    override fun getContainerResId(): Int {
        return R.id.flProfileAttributes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarColor(this, getOnboardingCommunity().colorProperties.primary)

        val currentFragment = MyAttributesFragment().apply {
            arguments = bundleOf()
        }

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier instance, so adding it again would stack a second copy.
        if (savedInstanceState == null) addFragment(
            currentFragment,
            MyAttributesFragment::class.java.simpleName,
            R.id.flScreenContainer
        )
    }

    override fun getScreenName(): String? {
        return null
    }
}

/*
 * Hosts a ConnectedAppFragment in the flConnectedApps container, passing on the launching intent's
 * "EXTRA_ARGUMENTS_DATA" string as the fragment's argument.
 */
package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import android.os.Bundle
import androidx.core.os.bundleOf
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.production.R

class ConnectedAppsActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) launchFragment()
    }

    override fun getScreenName(): String? = null
    
    override fun getLayoutResId(): Int = R.layout.activity_connected_apps

    override fun getContainerResId(): Int = R.id.flConnectedApps

    override fun getHostContext(): ConnectedAppsActivity = this

    private fun launchFragment() {
        val fragment = ConnectedAppFragment().apply {
            // toString() turns a missing extra into the text "null", which matches no group, so
            // the fragment shows an empty title and passes "null" to the presenter.
            arguments = bundleOf(
                "EXTRA_ARGUMENTS_DATA" to intent.getStringExtra("EXTRA_ARGUMENTS_DATA").toString()
            )
        }
        // Tags the fragment with its class's simple name; it slides in from the right and out to
        // the right on pop.
        addFragment(
            fragment,
            ConnectedAppFragment::class.java.simpleName,
            getContainerResId(),
            enterAnim = R.anim.in_from_right,
            exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left,
            popExitAnim = R.anim.out_to_right
        )
    }
}

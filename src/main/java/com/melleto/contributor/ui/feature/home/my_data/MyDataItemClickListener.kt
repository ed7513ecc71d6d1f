/*
 * Turns taps on My Data list items into fragment actions: social ads are removed, then set up or
 * routed; the app-and-browser usage item and connected app groups open screens for a result;
 * connected app taps go to a handler object. Network-dependent taps pass through withNetworkCheck,
 * whose offline branch shows a snackbar in the fragment's primary color.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import com.melleto.contributor.data.entity.ConnectedAppGroup
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.MyDataSocialAd
import com.melleto.contributor.ext.withNetworkCheck
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.connected_apps.ConnectedAppsActivity

internal class MyDataItemClickListener(private val fragment: MyDataFragment) : MyDataItemListener {

    // First block runs when online, second one when offline.
    override fun onSocialAdTapped(item: MyDataSocialAd) = withNetworkCheck({
        // The ad is dropped from the list before setup starts, not after it.
        fragment.removeSocialAd(item)
        fragment.runAfterSocialSetup(item.type) { fragment.presenter.setFlagEnabled(true) }
    }) {
        fragment.view?.showSnackbar(fragment.getString(R.string.message_offline_network), color = fragment.getPrimaryColorHex())
    }

    override fun onSocialAdSecondaryTapped(item: MyDataSocialAd) = withNetworkCheck({
        fragment.removeSocialAd(item)
        fragment.routeSocialAd(item)
    }) {
        fragment.view?.showSnackbar(fragment.getString(R.string.message_offline_network), color = fragment.getPrimaryColorHex())
    }

    override fun onUsageStartedTapped(item: ConnectedApps) {
        // Usage items of any other type do nothing.
        if (item.type == "app-and-browser") {
            // context!! throws if the fragment is detached. Request codes 113 and 114 differ so
            // their results can be told apart.
            // Another area's screen: named by class, not linked.
            fragment.startActivityForResult(Intent().setClassName(fragment.context!!, "com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity").also { OngoingJobsIntentExtras(it) }, 113, null)
        }
    }

    override fun onConnectedAppGroupTapped(item: ConnectedAppGroup) {
        // The group travels with the list mode under string keys that the target screen has to
        // match.
        val args = Intent(fragment.context!!, ConnectedAppsActivity::class.java).apply {
            putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "list")
            putExtra("EXTRA_ARGUMENTS_DATA", item.group)
        }
        fragment.startActivityForResult(args, 114, null)
    }

    /**
     * Same online and offline split as the social ad taps, with both branches held in named
     * classes.
     */
    override fun onConnectedAppTapped(item: ConnectedApps) = withNetworkCheck(ConnectedAppClickHandler(item, fragment), ShowOfflineNetworkSnackbarAction(fragment))

}

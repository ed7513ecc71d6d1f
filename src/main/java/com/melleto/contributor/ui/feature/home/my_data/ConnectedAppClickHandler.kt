/*
 * Routes a connected-app tap by the app's type string to the matching setup screen. Facebook and
 * LinkedIn go through the fragment's social setup step before opening social verification with
 * request code 301. App-and-browser opens usage setup with request code 112, and runs social setup
 * first only when the pre-registered preference flag is false. Any other type does nothing. The
 * class is itself a no-argument function, so it can be handed on as a plain callback.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.ui.feature.home.my_data.social.SocialVerificationActivity
import com.melleto.contributor.utils.AppPreferences

class ConnectedAppClickHandler(
    private val apps: ConnectedApps,
    private val fragment: MyDataFragment
) : () -> Unit {
    fun handleConnectedAppClick() {
        when (apps.type) {
            "facebook", "linkedin" -> {
                fragment.runAfterSocialSetup(apps.type) {
                    val intent = Intent(fragment.context!!, SocialVerificationActivity::class.java).apply {
                        putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", apps.type)
                    }

                    fragment.startActivityForResult(intent, 301, null)
                }
            }
            "app-and-browser" -> {
                val isPanelistPreRegistered = AppPreferences.getSharedPreferences().getBoolean("is_quavatix_panelist_preregistered", false)
                val launchUsageSetup: () -> Unit = {
                    // Another area's screen: named by class, not linked.
                    val intent = Intent().setClassName(fragment.context!!, "com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity").apply {
                        putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", apps.type)
                        // The flag is read again when the lambda runs, not taken from
                        // isPanelistPreRegistered above.
                        putExtra("EXTRA_ARGUMENTS_USAGE_COLLECTION_PRE_REGISTERED", AppPreferences.getSharedPreferences().getBoolean("is_quavatix_panelist_preregistered", false))
                    }

                    fragment.startActivityForResult(intent, 112, null)
                }

                if (!isPanelistPreRegistered) {
                    fragment.runAfterSocialSetup(apps.type, launchUsageSetup)
                }
                else {
                    launchUsageSetup()
                }
            }
        }
    }

    override fun invoke() = handleConnectedAppClick()
}

/*
 * Shows the notification-preferences screen by placing a NotificationFragment into the activity's
 * container. The activity reads the screen's strings from resources and packs them with an icon
 * resource id into the fragment's arguments. The fragment reads those arguments back under the
 * same keys.
 */
package com.melleto.contributor.ui.feature.landing.notification

import android.os.Bundle
import androidx.core.os.bundleOf
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.production.R

class NotificationActivity : BaseActivity() {
    override fun getScreenName(): String? =
        null
    val activity: NotificationActivity
        get() = this
    override fun getContainerResId(): Int =
        R.id.notificationContainer
    override fun getLayoutResId(): Int =
        R.layout.activity_notification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a fresh start, because after recreation the framework restores
        // the existing fragment and adding again would stack a duplicate.
        if (savedInstanceState == null) showNotificationFragment()
    }

    private fun showNotificationFragment() {
        val title = activity.getString(R.string.label_notification_preferences_title)
        val subTitle = activity.getString(R.string.label_notification_preferences_subtitle)
        val buttonText = activity.getString(R.string.action_stay_notified)
        val skipText = activity.getString(R.string.action_skip_notifications)
        val fragment = NotificationFragment().apply {
            // These keys must match the ones read in NotificationFragment.bindArguments, or the
            // fragment keeps its layout defaults.
            arguments = bundleOf(
                    "EXTRA_ARGUMENTS_TITLE" to title,
                    "EXTRA_ARGUMENTS_SUB_TITLE" to subTitle,
                    "EXTRA_ARGUMENTS_BUTTON_TEXT" to buttonText,
                    "EXTRA_ARGUMENTS_SKIP_TEXT" to skipText,
                    "EXTRA_ARGUMENTS_DRAWABLE" to R.mipmap.ic_notification
            )
        }
        val fragmentTag = NotificationFragment::class.java.simpleName
        addFragment(fragment, fragmentTag, containerResId)
    }
}

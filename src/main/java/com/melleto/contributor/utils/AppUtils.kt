package com.melleto.contributor.utils

import android.content.Context
import android.graphics.Color
import com.melleto.contributor.AppComponent
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.UserNotification
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * App-wide helpers shared by the screens, the data layer and the background work.
 */
object AppUtils {

    /**
     * The community a fresh install belongs to until an invite names another.
     */
    var defaultCommunity: Community = Community(
        access = "public",
        colorProperties = Community.ColorProperties("#5D38FA", "#FFFFFF", "#5D38FA", "#FFFFFF", "#FFC107", "#5D38FA"),
        communityId = 1,
        imageProperties = Community.ImageProperties("", "", "", ""),
        name = "Contributor",
        redemptionType = "gift_card",
        royaltyPercentageFromRate = "0",
        slug = "msr-community",
        textProperties = Community.TextProperties()
    )

    fun getLanguageTag(): String = Locale.getDefault().toLanguageTag()

    // home
    /**
     * The feed's whole-page flow.
     */
    val defaultFeedPageFlow = NotificationAction(0, Any())

    /**
     * Notifications are for a signed-in user only.
     */
    fun canUserBeNotified(): Boolean =
        !AppPreferences.getSharedPreferences().getString("access", "").isNullOrEmpty()

    fun getNotificationColor(): Int = Color.parseColor(defaultCommunity.colorProperties.primary)

    fun checkForPendingQualifications(context: Context, source: String) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchQualifications(AppComponent.provideProfileRepository(context), source, context)
        }
    }

    /**
     * With no data job left running, usage collection stops.
     */
    fun performAdditionalBackgroundActionIfRequired(userNotification: UserNotification) {
        if (userNotification.runningDataJobs == "0") {
            UMSDK.deactivateSDK()
        }
    }
}

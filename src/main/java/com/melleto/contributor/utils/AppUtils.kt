package com.melleto.contributor.utils

import com.melleto.contributor.data.entity.Community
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

    // landing
    /** Background of the intro screen before a community's own colour is known. */
    val introScreenColor: String get() = defaultCommunity.colorProperties.introScreenBackground

    /** The join URL an AppsFlyer invite link carries in its join_url parameter, or null. */
    fun extractAppsFlyerAppInviteParams(url: String): String? =
        android.net.Uri.parse(url).getQueryParameter("join_url")

    /** Keeps the first launch's deep link ("link" or "af_dp") as launch_url. */
    fun generateAppsFlyerAppInviteParamsForFirstLaunch(conversionData: Map<String, Any>) {
        (conversionData["link"] ?: conversionData["af_dp"])?.let {
            AppPreferences.putValue(AppPreferences.getSharedPreferences(), "launch_url", it.toString())
        }
    }
}

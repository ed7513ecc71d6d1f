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
}

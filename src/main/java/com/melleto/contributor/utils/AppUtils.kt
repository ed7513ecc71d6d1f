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

    // job

    /** True when the offer's expiry date has passed; an offer without one never expires. */
    fun isOfferExpire(expiryDate: String?): Boolean {
        if (expiryDate.isNullOrBlank()) return false
        return try {
            val format = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            format.timeZone = java.util.TimeZone.getTimeZone("UTC")
            format.parse(expiryDate.take(19))!!.before(java.util.Date())
        } catch (exception: Exception) {
            false
        }
    }

    /** The profile survey an embedded offer opens: its survey_id property, else the one in its url parameters. */
    fun extractProfileSurveyIdFromEmbeddedOffer(offer: com.melleto.contributor.data.api.response.OfferResponse): String? =
        offer.properties?.get("survey_id")?.takeIf { !it.isJsonNull }?.asString
            ?: offer.urlParameters?.split("&")?.map { it.split("=", limit = 2) }
                ?.firstOrNull { it.size == 2 && it[0] == "survey_id" }?.get(1)

    fun getURLLastPath(url: String): String? = android.net.Uri.parse(url).lastPathSegment
}

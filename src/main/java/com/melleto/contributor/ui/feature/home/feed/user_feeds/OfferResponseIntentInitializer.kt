/*
 * Puts a whole offer object into an intent under the data key and sets the bundle type to an offer
 * response. ConnectExternalAppIntentInitializer puts a plain string under the same data key, and
 * the bundle-type extra is what differs between the two.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent
import com.melleto.contributor.data.api.response.OfferResponse

internal class OfferResponseIntentInitializer(
        private val offer: OfferResponse
)
{
    fun configureIntent(intent: Intent)
    {
        intent.putExtra("EXTRA_ARGUMENTS_DATA", offer)
        intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "OFFER_RESPONSE")
    }
}

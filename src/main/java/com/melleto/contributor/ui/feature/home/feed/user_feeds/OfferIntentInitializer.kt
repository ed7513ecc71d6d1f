/*
 * Marks an intent as opening an offer from a story and attaches the offer id given at
 * construction.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent

internal class OfferIntentInitializer(
        private val offerId: String
)
{
    fun configureIntent(intent: Intent)
    {
        intent.putExtra("EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY", true)
        intent.putExtra("EXTRA_ARGUMENTS_OFFEER_ID", offerId)
    }
}

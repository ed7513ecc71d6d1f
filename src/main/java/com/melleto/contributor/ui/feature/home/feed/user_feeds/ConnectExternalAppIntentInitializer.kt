/*
 * Fills an intent with a connect bundle-type marker, the part of a data string after its first
 * hyphen, and the offer object.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent
import com.melleto.contributor.data.api.response.OfferResponse

internal class ConnectExternalAppIntentInitializer( private val dataString : String,  private val offer : OfferResponse)
{
    fun configureIntent(intent : Intent)
    {
        intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "connect")
        // With no hyphen, indexOf returns -1, so startIndex is 0 and the whole string is kept;
        // "ab-cd-ef" yields "cd-ef".
        val startIndex = dataString.indexOf("-") + 1
        val data = dataString.substring(startIndex)
        intent.putExtra("EXTRA_ARGUMENTS_DATA", data)
        intent.putExtra("EXTRA_ARGUMENTS_CONNECT_EXTERNAL_APP_FEED_OFFER", offer)
    }
}

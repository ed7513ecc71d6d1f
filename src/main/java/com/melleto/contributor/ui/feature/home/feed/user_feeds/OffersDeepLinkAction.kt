/*
 * Turns a deep-link URI whose authority is "offers" into a JobActivity launch for the offer id in
 * the URI's last path segment. The activity is started for a result from the fragment.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent
import android.net.Uri
import com.melleto.contributor.ui.feature.home.feed.job.JobActivity

internal class OffersDeepLinkAction(
        private val uri: Uri,
        private val fragment: UserFeedsFragment
)
{
    fun startOfferActivity()
    {
        // URIs with any other authority match no branch and do nothing.
        when (uri.authority)
        {
            "offers" ->
            {
                // A URI with no path segments returns here without launching anything.
                val offerId = uri.lastPathSegment ?: return

                // context!! throws if the fragment is not attached to a context.
                val intent = Intent(fragment.context!!, JobActivity::class.java).apply()
                {
                    OfferIntentInitializer(offerId).configureIntent(this)
                }
                fragment.startActivityForResult(intent, 119, null)
            }
        }
    }
}

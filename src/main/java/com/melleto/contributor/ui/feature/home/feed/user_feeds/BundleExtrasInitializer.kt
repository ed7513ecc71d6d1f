/*
 * Copies every entry of the bundle given at construction into an intent's extras when
 * configureIntent is called.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import android.content.Intent
import android.os.Bundle

class BundleExtrasInitializer(
        private val bundle: Bundle
)
{
    fun configureIntent(intent: Intent)
    {
        intent.putExtras(bundle)
    }
}

/*
 * Acts as an Intent configurer that writes the social ad's type as the bundle type extra.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import com.melleto.contributor.data.entity.MyDataSocialAd

class SocialAdTypeExtras(
    private val ad: MyDataSocialAd
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.apply {
            putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", ad.type)
        }
    }
}

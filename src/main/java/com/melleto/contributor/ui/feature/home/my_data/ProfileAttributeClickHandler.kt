/*
 * On a profile attribute tap, opens the profile attributes screen and lets IntentConfigurers add
 * extras first. The fragment's context must be non-null, and request code -1 means no result comes
 * back to onActivityResult.
 */
package com.melleto.contributor.ui.feature.home.my_data

import android.content.Intent
import com.melleto.contributor.ext.IntentConfigurers
import com.melleto.contributor.ui.feature.home.my_data.my_attributes.ProfileAttributesActivity

class ProfileAttributeClickHandler(
    private val fragment: MyDataFragment
) : ProfileAttributeListener {
    override fun onProfileAttributeClicked(profileAttribute: String) {
        val configurer: (Intent) -> Unit = IntentConfigurers
        val context = fragment.context!!
        val intent = Intent(context, ProfileAttributesActivity::class.java)
        configurer(intent)
        fragment.startActivityForResult(intent, -1, null)
    }
}

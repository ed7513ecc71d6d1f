/*
 * Routes clicks on the social-connect screen: the connect button forwards a request to the
 * fragment's action listener, if there is one, while the close icon and the not-interested link go
 * back.
 */
package com.melleto.contributor.base

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.social.SocialVerificationActivity

class SocialConnectClickListener(private val fragment: SocialConnectFragment) :
    DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v?.id) {
            R.id.btnSocialConnect -> {
                fragment.getActionListener()?.onActionRequested("")
            }
            R.id.ivNavigateUp,
            R.id.tvSocialInNotInterested -> {
                (fragment.activity as? SocialVerificationActivity)?.onBackPressed()
            }
        }

    }
}

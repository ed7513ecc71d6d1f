/*
 * Handles the failure screen's clicks: contact support opens support from the host activity, and
 * the back-to-my-data link sends a result to the fragment's listener.
 */
package com.melleto.contributor.base

import android.view.View
import com.melleto.contributor.ext.openSupport
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class SocialConnectFailureClickListener(private val fragment: SocialConnectFailureFragment) :
    DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnContactSupport -> {
                (fragment.activity as BaseActivity).openSupport()
            }
            R.id.tvClaimedUserBackToMyData-> {
                fragment.getActionListener().onResult("ARGUMENT_NOT_REQUIRED")
            }
        }

    }
}

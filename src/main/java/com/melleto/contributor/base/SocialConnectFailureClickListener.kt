package com.melleto.contributor.base

import android.view.View
import com.melleto.contributor.ext.contactSupport
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class SocialConnectFailureClickListener(private val fragment: SocialConnectFailureFragment) :
    DebouncedClickListener(1000) {

    /**
     * Views other than these two are ignored. The back link sends the fixed string
     * "ARGUMENT_NOT_REQUIRED" as its request data.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnContactSupport -> {
                contactSupport(fragment.activity as BaseActivity)
            }
            R.id.tvClaimedUserBackToMyData-> {
                fragment.getActionListener().onResult("ARGUMENT_NOT_REQUIRED")
            }
        }

    }
}

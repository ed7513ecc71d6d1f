/*
 * Sends the fixed result ARGUMENT_NOT_REQUIRED to the success fragment's action listener when
 * either the action button or the navigate-up icon is clicked.
 */
package com.melleto.contributor.base

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class SocialConnectSuccessClickListener(private val fragment: SocialConnectSuccessFragment) :
    DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAction,
            R.id.ivNavigateUp -> {
                fragment.getActionListener().onResult("ARGUMENT_NOT_REQUIRED")
            }
        }

    }
}

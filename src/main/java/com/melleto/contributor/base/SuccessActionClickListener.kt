/*
 * Forwards clicks on the action button or the navigate-up icon to SuccessFragment's
 * successActionListener as "ARGUMENT_NOT_REQUIRED"; other view ids are ignored.
 */
package com.melleto.contributor.base

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class SuccessActionClickListener(private val fragment: SuccessFragment) : DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAction, R.id.ivNavigateUp -> fragment.successActionListener.onResult("ARGUMENT_NOT_REQUIRED")
        }
    }
}

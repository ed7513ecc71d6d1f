/*
 * Reports "ARGUMENT_NOT_REQUIRED" to the dialog's dialogActionListener when tvContinue is clicked,
 * then dismisses the dialog. Clicks on any other view id do nothing.
 */
package com.melleto.contributor.base

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class ContinueClickListener(private val fragment: SuccessDialogFragment) :
    DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvContinue -> {
                fragment.dialogActionListener.onResult("ARGUMENT_NOT_REQUIRED")
                fragment.dismissAllowingStateLoss()
            }
        }
    }
}

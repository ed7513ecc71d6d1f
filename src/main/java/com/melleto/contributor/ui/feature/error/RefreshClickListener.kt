/*
 * Sends clicks on the error screen's refresh button to the fragment's retry listener, with the
 * fragment's flow type, through a DebouncedClickListener given 1000.
 */
package com.melleto.contributor.ui.feature.error

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class RefreshClickListener(private val fragment: ErrorFragment) : DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnRefresh -> fragment.getRetryCallback()?.onRetry(fragment.getNavigationFlowType()!!)
        }
    }
}

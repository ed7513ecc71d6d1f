/*
 * Routes taps from the join-community dialog's two buttons through a debounced listener: decline
 * dismisses the fragment, and accept asks its presenter to join only when community is not null.
 */
package com.melleto.contributor.ui.feature.home.join_community

import android.view.View
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class ActionClickListener(private val fragment: JoinCommunityDialogFragment) : DebouncedClickListener(1000) {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDeclineJoinCommunity -> fragment.dismissAllowingStateLoss()
            R.id.tvAcceptJoinCommunity -> fragment.community?.let { fragment.presenter.joinCommunity(it) }
        }
    }
}

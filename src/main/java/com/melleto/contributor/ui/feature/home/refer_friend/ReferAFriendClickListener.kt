/*
 * Dispatches clicks from the refer-a-friend screen by view id. The code text copies its displayed
 * value to the clipboard and confirms with a snackbar in the activity's current primary color, the
 * terms link opens the "app/terms" route, the send button shares the invite, and the close icon
 * goes through back handling. It reads inviteCode, inviteUrl, primaryColorHex and views straight
 * from the activity.
 */
package com.melleto.contributor.ui.feature.home.refer_friend

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView

import com.melleto.contributor.ViewIds
import com.melleto.contributor.ext.openRoute
import com.melleto.contributor.ext.shareInvite
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R

class ReferAFriendClickListener(
    private val activity: ReferAFriendActivity
) : DebouncedClickListener() {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvUserInviteCode -> {
                val clipboard: ClipboardManager =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("16842753", activity.findViewById<TextView>(ViewIds.tvUserInviteCode).text)
                clipboard.setPrimaryClip(clip)
                activity.findViewById<View>(activity.containerResId)?.let {
                    it.showSnackbar(
                        activity.getString(R.string.message_invite_code_copied_to_clipboard),
                        color = activity.primaryColorHex
                    )
                }
            }

            R.id.tvTermsAndCondition -> {
                activity.hostContext.openRoute(
                    routeName = "app/terms",
                    title = activity.getString(R.string.terms_and_conditions)
                )
            }

            R.id.btnSendReferInvite -> {
                // Both values must be loaded; if either is null the click ends silently with no
                // share.
                val inviteCode = activity.inviteCode ?: return
                val inviteUrl = activity.inviteUrl ?: return
                shareInvite(
                    context = activity,
                    inviteCode = inviteCode,
                    inviteUrl = inviteUrl
                )
            }

            R.id.ivClose -> {
                activity.onBackPressed()
            }
        }
    }
}

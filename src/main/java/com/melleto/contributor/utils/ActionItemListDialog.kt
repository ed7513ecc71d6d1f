/*
 * Shows invite-a-friend details in a bottom sheet, using a ReferFriendArgs and a color string that
 * newInstance stores in the fragment's arguments bundle. When the dialog is shown, the sheet's
 * peek height is set to its full measured height, so it opens fully expanded. onViewCreated reads
 * those arguments back and binds the views. The invite button takes the color, forwards clicks to
 * the listener given to setListener (clicks do nothing if none was set) and is shown only while
 * invites remain.
 */
package com.melleto.contributor.utils

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melleto.contributor.data.entity.ReferFriendArgs
import com.melleto.contributor.production.R

/**
 * Bottom sheet dialog that shows the invite-a-friend details.
 */
class ActionItemListDialog : BottomSheetDialogFragment() {

    interface ActionListener {
        fun onClick()
    }

    companion object {

        private const val EXTRA_ARGUMENTS_DATA = "EXTRA_ARGUMENTS_DATA"
        private const val EXTRA_ARGUMENTS_PRIMARY_COLOR = "EXTRA_ARGUMENTS_PRIMARY_COLOR"

        fun newInstance(
            referFriendArgs: ReferFriendArgs,
            color: String
        ): ActionItemListDialog {
            // Values go through the arguments bundle rather than fields, so the framework can
            // restore them if the fragment is recreated.
            val dialog = ActionItemListDialog()
            val extras = Bundle().apply {
                putParcelable(EXTRA_ARGUMENTS_DATA, referFriendArgs)
                putString(EXTRA_ARGUMENTS_PRIMARY_COLOR, color)
            }
            dialog.arguments = extras
            return dialog
        }

        private fun expandBottomSheet(dialog: DialogInterface) {
            val d = dialog as BottomSheetDialog
            val bottomSheetDialog = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)

            // Assumes the sheet container sits directly inside a CoordinatorLayout; any other
            // parent throws ClassCastException.
            val coordinatorLayout = bottomSheetDialog!!.parent as CoordinatorLayout

            val behavior = BottomSheetBehavior.from(bottomSheetDialog)
            // A peek height equal to the sheet's height makes the collapsed state show the whole
            // content.
            behavior.peekHeight = bottomSheetDialog.height
            coordinatorLayout.parent.requestLayout()
        }
    }

    private val viewCache = mutableMapOf<Int, View>()
    private var listener: ActionListener? = null

    var args: ReferFriendArgs? = null
    var primaryColor = "#5D38FA"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The dialog already exists when onCreateView runs, so the show listener can be attached
        // here, before the dialog is displayed.
        dialog?.setOnShowListener {
            expandBottomSheet(it)
        }

        return inflater.inflate(R.layout.layout_bottom_sheet_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        arguments?.let { extras ->
            args = extras.getParcelable(EXTRA_ARGUMENTS_DATA)
            // Throws if the arguments lack the color key, so the default above applies only before
            // arguments are read.
            primaryColor = extras.getString(EXTRA_ARGUMENTS_PRIMARY_COLOR)!!

            bindInviteView(view, args!!)
        }
    }

    fun bindInviteView(view: View, user: ReferFriendArgs) {

        val tvInviteView = view.findViewById<View>(R.id.tvFeedEmptyPlaceHolderInviteEarnPoint) as TextView
        val tvInviteRemData = view.findViewById<View>(R.id.tvFeedEmptyRemaining) as TextView

        (view.findViewById<View>(R.id.tvFeedEmptyPlaceHolderInvite) as TextView).apply {
            setOnClickListener {
                listener?.onClick()
            }

            setTextColor(Color.parseColor(primaryColor))
        }

        (view.findViewById<View>(R.id.tvFeedEmptyPlaceHolderInvite) as TextView).let { tvInvite ->

            tvInviteView.text = getString(R.string.label_invite_friend_description, user.inviteRewardMsr)

            // For example, a limit of 5 with 2 successful invites gives 3, and "3" and "5" are
            // passed to the remaining-invitations string. A null limit gives 0, but a null success
            // count with a non-null limit throws.
            val limit = user.inviteUserLimit?.let { invites ->
                invites - user.successfulInvites!!
            } ?: 0


            if (limit > 0) {
                tvInvite.isClickable = true
                tvInvite.alpha = 1.0f
                tvInvite.visibility = View.VISIBLE

                tvInviteRemData.text = getString(R.string.label_invitations_remaining, limit, user.inviteUserLimit)

            } else {
                tvInvite.isClickable = false
                tvInvite.alpha = 0.4f
                tvInvite.visibility = View.GONE
            }
        }
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

package com.melleto.contributor.helper.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.FrameLayout

/**
 * It is basically a CheckableCardView without CardView (based on FrameLayout).
 *
 * A [FrameLayout] which implements [Checkable] and shows its checked state as
 * `state_selected`.
 * Currently, however, it does not support [Checkable] on child views.
 *
 * Be sure to check out both [OnCheckedChangeListener] and
 * [setOnCheckedChangeListener] as they can be used similarly to [CheckBox]'es.
 */
class CheckableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * When the current view's checked status changes, this listener will get a call if one is
     * provided via [setOnCheckedChangeListener]
     */
    private var listener: OnCheckedChangeListener? = null

    /**
     * Internal value to track if this View is checked or not.
     */
    private var checked = false

    /**
     * Checked state lives only in this field, and the view shows it only through drawable state.
     */
    override fun isChecked() = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that mergeDrawableStates has room for SELECTED_STATE.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)

        if (isChecked) {
            FrameLayout.mergeDrawableStates(drawableState, SELECTED_STATE)
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        // Toggles before super.performClick, so click listeners already see the new checked state.
        toggle()
        return super.performClick()
    }

    override fun setChecked(checked: Boolean) {
        // Setting the same value does nothing: no drawable refresh and no listener call.
        if (checked != this.checked) {
            this.checked = checked
            refreshDrawableState()

            listener?.onCheckedChanged(this, this.checked)
        }
    }

    /**
     * Register a callback to be invoked when the checked state of this view changes.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun toggle() {
        // Goes through setChecked so the drawable refresh and listener call still happen.
        isChecked = !checked
    }

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: CheckableFrameLayout, isChecked: Boolean)
    }

    companion object {
        private val SELECTED_STATE = intArrayOf(android.R.attr.state_selected)
    }
}

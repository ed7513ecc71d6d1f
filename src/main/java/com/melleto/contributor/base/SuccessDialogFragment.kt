/*
 * Shows a success message in a dialog whose Continue view reports back through a listener the
 * subclass supplies. onCreateView inflates the layout, then onActivityCreated reads the color and
 * message arguments before styling and binding the views. onResume sizes the window. Views are
 * looked up once and cached until onDestroyView clears them.
 */
package com.melleto.contributor.base

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.melleto.contributor.ViewIds
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.helper.view.listener.ResultListener
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder

abstract class SuccessDialogFragment : DialogFragment() {

    /**
     * Lazy, so one listener is made on first bind. It holds this fragment so it can reach
     * dialogActionListener and dismiss the dialog.
     */
    val clickListener by lazy { ContinueClickListener(this) }
    private val views = mutableMapOf<Int, View?>()

    /**
     * Replaced in onActivityCreated. A missing argument sets it to null, which skips the color
     * styling.
     */
    private var primaryColor: String? = "#5D38FA"
    private var message: String? = ""

    /* UI Configuration */

    private fun applyPrimaryColor() {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse. The corner
        // radius is converted through the host activity, which must be a BaseActivity.
        primaryColor?.let {
            val primaryColorPrimary = Color.parseColor(it)
            (findViewCached(ViewIds.tvContinue) as TextView).setTextColor(primaryColorPrimary)

            (findViewCached(ViewIds.tvContinue) as TextView).background = DrawableBuilder()
                .rectangle()
                .cornerRadius(3.dpToPx(activity as BaseActivity))
                .solidColor(Color.TRANSPARENT)
                .ripple()
                .rippleColor(ColorUtils2.blend(Color.GRAY, 0.2))
                .build()
        }
    }

    /* Bind Views */

    private fun bindViews() {
        // A null message keeps the layout's own text, while an empty string clears it.
        message?.let {
            (findViewCached(ViewIds.tvMessage) as TextView).text = it
        }
        findViewCached(ViewIds.tvContinue)?.setOnClickListener(clickListener)
    }

    /* Response Handler */

    abstract val dialogActionListener: ResultListener

    abstract fun setActionListener(actionListener: ResultListener)

    fun setDialogActionListener(dialogActionListener: ResultListener) {
        setActionListener(dialogActionListener)
    }

/* Lifecycle */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        primaryColor = arguments?.getString("EXTRA_ARGUMENTS_PRIMARY_COLOR")
        message = arguments?.getString("EXTRA_ARGUMENTS_SUCCESS_MESSAGE")

        applyPrimaryColor()
        bindViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val success = inflater.inflate(R.layout.fragment_success_request, container, false)
        // Taps outside the dialog do not cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        return success
    }

    override fun onResume() {
        val window = dialog?.window
        val size = Point()
        // Throws NullPointerException when the fragment has no dialog window.
        window!!
        val display = window.windowManager.defaultDisplay
        display.getSize(size)
        // The width is 90% of the display, so 1080 px gives 972 px. The height wraps the content.
        val width = (size.x * 0.9).toInt()
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /* View Cache */

    private fun clearViews() {
        views.clear()
    }

    /**
     * Returns null before the view exists, after it is destroyed, or when the id is absent. Nulls
     * are not stored, so later calls look the view up again.
     */
    protected fun findViewCached(id: Int): View? {
        var cached = views[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                views[id] = cached
            }
        }
        return cached
    }
}

/*
 * Wraps a vertical group of input rows. Once attached to a window, it adds a divider at the top
 * and a hidden error label at the bottom. showError and clearErrors switch that label's text and
 * ErrorStyler styling, and inErrorMode makes sure styling is applied or reset only once per
 * change. clearErrors also tells each ContributorTextFieldLayout child to refresh its focus state.
 * Because errorView is created only on attach, the error methods and error setters need the group
 * to be attached first.
 */
package com.melleto.contributor.helper.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.melleto.contributor.ext.dimenToPx
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.InputValidator
import com.rengwuxian.materialedittext.MaterialEditText

class ContributorInputGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set only in addErrorView, so reading it before the group is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var errorView: TextView
    val validators = mutableListOf<InputValidator>()
    /**
     * True while ErrorStyler's style is applied to errorView; showError sets it, clearErrors
     * resets it.
     */
    private var inErrorMode = false

    init {
        initWhenAttached()
    }

    // The divider and error view are added once the group is attached to a window.
    fun initWhenAttached() {
        if (ViewCompat.isAttachedToWindow(this)) {
            addDivider()
            addErrorView()
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    // The listener removes itself first, so a later detach and reattach does not
                    // add a second divider and error label.
                    removeOnAttachStateChangeListener(this)
                    addDivider()
                    addErrorView()
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    private fun addErrorView() {
        errorView = TextView(context).apply {
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

            layoutParams.setMargins(
                context.resources.getDimensionPixelSize(R.dimen._20dp),
                context.resources.getDimensionPixelSize(R.dimen._6dp),
                context.resources.getDimensionPixelSize(R.dimen._20dp),
                0)
            setLayoutParams(layoutParams)

            includeFontPadding = false

            ThemeConfig.let {
                // The theme size is converted to pixels, so the unit passed is COMPLEX_UNIT_PX.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenToPx(it.errorTextSize(), context))
                setTextColor(Color.parseColor(it.errorColor()))
            }

            // Font loading is skipped in the layout editor preview.
            if (!this@ContributorInputGroup.isInEditMode) {
                typeface = ResourcesCompat.getFont(context, R.font.proximanova_regular)
            }
        }

        // Index childCount appends the label after every current child, placing it below the
        // fields.
        addView(errorView, childCount)
        errorView.visibility = View.GONE
    }

    private fun addDivider() {
        View(context).apply {
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.fractional_height_divider))
            setBackgroundColor(Color.parseColor(ThemeConfig.dividerColor()))
        }.run {
            // Index 0 places the divider above every existing child.
            addView(this, 0)
        }
    }

    fun addValidator(validator: InputValidator) {
        validators.add(validator)
    }

    fun clearErrors() {
        if (inErrorMode) {
            errorView.text = ""
            ErrorStyler.resetStyle(errorView)
            inErrorMode = false
        }

        for (index in 0 until childCount) {
            (getChildAt(index) as? ContributorTextFieldLayout)?.updateFocusState()
        }
    }

    /**
     * The first call after a clear applies the error style; later calls only replace the text.
     */
    fun showError(errorLabel: String) {
        if (!inErrorMode) {
            errorView.text = errorLabel
            ErrorStyler.applyStyle(errorView)
        } else {
            errorView.text = errorLabel
        }
        inErrorMode = true
    }

    fun setErrorTextSize(textSizeInDP: Float) {
        // The dp value is turned into pixels here, since setTextSize is told the unit is pixels.
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSizeInDP, context))
    }

    fun setErrorTextLineSpacing(lineSpacingDP: Float) {
        errorView.setLineSpacing(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                lineSpacingDP, context.resources.displayMetrics), 1f)
    }

    fun setErrorColor(color: Int) = errorView.setTextColor(color)

    fun setErrorFontFamily(@FontRes fontRes: Int) {
        if (!isInEditMode) {
            errorView.typeface = ResourcesCompat.getFont(context, fontRes)
        }
    }

    fun getIsInErrorMode() = inErrorMode

    /**
     * Only ContributorTextFieldLayout children add an entry, in child order, so the divider and
     * error label never appear in the list.
     */
    val textFields: List<MaterialEditText> get() = children.mapNotNull {
        if (it is ContributorTextFieldLayout) {
            it.editableField
        } else {
            null
        }
    }.toList()
}

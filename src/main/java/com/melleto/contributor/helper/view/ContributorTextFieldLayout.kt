/*
 * A custom text-field widget: it inflates a layout holding a MaterialEditText, an action icon
 * inside a clickable frame and a divider, and configures them from XML attributes. The icon is
 * either a clear button or a password toggle, and a text watcher plus a focus listener keep its
 * visibility in step with the text and focus. Focus changes recolour the label and divider through
 * applyState; losing focus runs validation, and errors are reported to a ContributorInputGroup
 * parent when there is one. Each view is found by id on every use, so the layout must be inflated
 * before any other setup runs.
 */
package com.melleto.contributor.helper.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.children
import com.melleto.contributor.ext.addInputFilter
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.ifElse
import com.melleto.contributor.production.R
import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.METValidator
import com.rengwuxian.materialedittext.validation.RegexpValidator
import logging.Logger

/**
 * Field-level validators apply only to this field. Group-level validation runs the validators of
 * the parent ContributorInputGroup against every sibling field the user has focused.
 */
class ContributorTextFieldLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // 0: no action, 1: clear button, 2: password toggle
    private var fieldMode = 0
    /**
     * Set to true the first time the inner field gains focus and never reset here. validateGroup
     * uses it to pick the touched fields out of all of the group's fields.
     */
    var hasFieldBeenFocused: Boolean = false
    /**
     * Parsed with toColorInt wherever it is used, so a string such as "#5D38FA" becomes an opaque
     * ARGB int, and a malformed string will throw at that point rather than here.
     */
    private var primaryColor: String = "#5D38FA"
    /**
     * Flips on each toggle click. While it is true, the next click switches to
     * HideReturnsTransformationMethod and sets it false. While it is false, the next click
     * switches to PasswordTransformationMethod and sets it true.
     */
    private var passwordVisible = true
    // 0: default, 1: focused, 2: error
    private var fieldState: Int = 0
    /**
     * Receives each pattern that compiles in addRegexValidator, in parallel with the
     * RegexpValidator added to validators.
     */
    private val regexPatterns = mutableListOf<String>()
    /**
     * Checked in insertion order by isFieldValid, which stops at the first validator that fails.
     */
    private val validators = mutableListOf<METValidator>()
    /**
     * Invoked only from onFocusChanged when focus is gained, so it always receives true. Passing
     * null to setFocusCallback disables it.
     */
    private var focusCallback: ((Boolean) -> Unit)? = {}
    /**
     * A single lazily created instance is kept so that onFieldActionClick can remove and re-add
     * exactly the watcher that bindTextWatcher registered.
     */
    private val textChangeListener by lazy { TextChangeWatcher(this) }

    /**
     * Inflation with attachToRoot true must come first, because every later step looks up child
     * views by id. applyFonts runs before setupAttributes, so a fontFamily attribute replaces the
     * default font.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_contributor_text_field, this, true)
        isFocusable = true
        isFocusableInTouchMode = true
        applyFonts()
        setupAttributes(attrs)
        bindFieldActionClick()
        bindFocusListener()
        bindTextWatcher()
    }

    fun setFocusCallback(doOnReceivedFocus: ((Boolean) -> Unit)?) {
        focusCallback = doOnReceivedFocus
    }

    private class TextChangeWatcher(
        private val layout: ContributorTextFieldLayout
    ) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        /**
         * In mode 2 the toggle icon is shown whenever there is text. In mode 1 the clear icon is
         * shown only when there is text and the field is focused. Any non-empty text clears the
         * parent group's errors.
         */
        override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            when (layout.fieldMode) {
                2 -> {
                    // The elvis operator binds tighter than the comparison, so null text counts as
                    // length 0 and the icon is hidden.
                    if (charSequence?.length ?: 0 > 0) {
                        layout.findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.VISIBLE
                    } else {
                        layout.findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
                    }
                }
                1 -> {
                    if (charSequence?.length ?: 0 > 0) {
                        if (layout.editableField.isFocused) {
                            layout.findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.VISIBLE
                        } else {
                            layout.findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
                        }
                    } else {
                        layout.findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
                    }
                }
            }
            if (charSequence?.length ?: 0 > 0) {
                val inputGroup = layout.parent as? ContributorInputGroup
                inputGroup?.clearErrors()
            }
        }
    }

    private fun bindTextWatcher() {
        findViewById<MaterialEditText>(R.id.etField).addTextChangedListener(textChangeListener)
    }

    /**
     * hasFocus() is also true when the focused view is a descendant, such as the inner edit text.
     * The result maps to state 1 (focused) or state 0 (default).
     */
    fun updateFocusState() {
        if (hasFocus()) {
            applyState(1)
        } else {
            applyState(0)
        }
    }

    fun addRegexValidator(errorMessage: String, regexPattern: String) {
        // An uncompilable pattern is dropped silently, so nothing is added to either list and no
        // error is reported.
        val isValidPattern = try {
            regexPattern.toRegex()
            true
        } catch (e: Exception) {
            false
        }
        if (isValidPattern) {
            regexPatterns.add(regexPattern)
            validators.add(
                RegexpValidator(
                    errorMessage,
                    regexPattern
                )
            )
        }
    }

    fun addValidator(validator: METValidator) {
        validators.add(validator)
    }

    /**
     * Returns false when there are no validators, because isValidField only becomes true after a
     * validator passes. The second argument to isValid is true for empty or whitespace-only text;
     * isBlank already covers the empty case.
     */
    private fun isFieldValid(layout: ContributorTextFieldLayout): Boolean {
        var isValidField = false
        for (validator in validators) {
            val fieldTextValue: CharSequence = layout.findViewById<MaterialEditText>(R.id.etField).text
            if (!validator.isValid(
                    fieldTextValue,
                    fieldTextValue.isEmpty() or fieldTextValue.isBlank()
                )
            ) {
                (parent as? ContributorInputGroup)?.showError(validator.errorMessage)
                // Puts the label and divider into the error state; the failing validator's message
                // goes to the parent group.
                applyState(2)
                return false
            }
            isValidField = true
        }
        return isValidField
    }

    /**
     * Without a ContributorInputGroup parent, or in a group with exactly one field, this field's
     * own validators are checked; larger groups run the group validators.
     */
    fun checkSingleFieldValidation() {
        (((parent as? ContributorInputGroup)?.textFields?.size ?: 1) == 1).ifElse(
            { validateGroup() },
            { isFieldValid(this) }
        )
    }

    /**
     * Returning true for Next consumes the action, so the system's own focus move does not also
     * happen. Returning false for Done lets the default handling, such as hiding the keyboard,
     * continue after the callback. Other actions are not consumed.
     */
    fun setOnEditorListener(
        onNextAction: ((View) -> Unit)? = {},
        onDoneAction: ((View) -> Unit)? = {}
    ) {
        findViewById<MaterialEditText>(R.id.etField).run {
            setOnEditorActionListener { v, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        onNextAction?.invoke(v)
                        true
                    }
                    EditorInfo.IME_ACTION_DONE -> {
                        onDoneAction?.invoke(v)
                        false
                    }
                    else -> {
                        false
                    }
                }
            }
        }
    }

    /**
     * Takes effect on the next applyState(1) or password-toggle click; nothing is repainted
     * immediately.
     */
    fun setPrimaryColor(primaryColor: String) {
        this.primaryColor = primaryColor
    }

    /**
     * With no ContributorInputGroup parent, fieldLayouts and touchedFields are both null and
     * nothing runs. Otherwise each group validator receives the touched fields and all fields. The
     * first one that fails shows its message, calls its callback with the touched fields, and ends
     * validation.
     */
    private fun validateGroup() {
        val inputGroup = parent as? ContributorInputGroup
        val fieldLayouts = inputGroup?.children
            ?.filter { it is ContributorTextFieldLayout }
            ?.toList()
        val touchedFields = fieldLayouts?.filter {
            (it as ContributorTextFieldLayout).hasFieldBeenFocused
        }
        if (touchedFields != null) {
            val group = parent as? ContributorInputGroup
            group?.validators?.let {
                for (validator in it) {
                    val isValidGroup = validator.isValid(touchedFields, fieldLayouts)
                    if (!isValidGroup) {
                        (parent as? ContributorInputGroup)?.showError(validator.messageProvider(touchedFields))
                        validator.callback?.invoke(touchedFields)
                        return
                    }
                }
            }
        }
    }

    /**
     * Every mode starts with the icon invisible. The text watcher and focus listener reveal it
     * later, so a field that starts with text shows no icon until the text or focus changes.
     */
    private fun setFieldMode(fieldMode: Int) {
        when (fieldMode) {
            1 -> {
                findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivInputFieldAction)
                    .setImageResource(R.drawable.ic_clear_field)
            }
            2 -> {
                findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivInputFieldAction)
                    .setImageResource(R.drawable.ic_password_toggle)
            }
            0 -> {
                findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
            }
        }
        this.fieldMode = fieldMode
    }

    /**
     * Any exception while applying attributes is logged and the remaining attributes are skipped.
     * The TypedArray is recycled in finally in every case.
     */
    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ContributorTextFieldLayout, 0, 0
        )
        try {
            findViewById<MaterialEditText>(R.id.etField).run {
                setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL)
                setFieldMode(typedArray.getInt(R.styleable.ContributorTextFieldLayout_fieldMode, 0))
                hint = typedArray.getString(R.styleable.ContributorTextFieldLayout_android_hint)
                // When floatingLabelText is absent, the hint doubles as the floating label.
                floatingLabelText = when (typedArray.getString(R.styleable.ContributorTextFieldLayout_floatingLabelText)) {
                    null -> typedArray.getString(R.styleable.ContributorTextFieldLayout_android_hint)
                    else -> typedArray.getString(R.styleable.ContributorTextFieldLayout_floatingLabelText)
                }
                floatingLabelPadding = typedArray.getDimension(
                    R.styleable.ContributorTextFieldLayout_floatingLabelPadding,
                    context.resources.getDimension(R.dimen._12dp)
                ).toInt()
                setText(typedArray.getText(R.styleable.ContributorTextFieldLayout_android_text))
                floatingLabelTextSize = typedArray.getDimension(
                    R.styleable.ContributorTextFieldLayout_floatingLabelTextSize,
                    context.resources.getDimension(R.dimen._12dp)
                ).toInt()
                floatingLabelTextColor = typedArray.getColor(
                    R.styleable.ContributorTextFieldLayout_android_textColorHint, ContextCompat.getColor(context, R.color.color_9c9c9c)
                )
                setMetHintTextColor(
                    typedArray.getColor(
                        R.styleable.ContributorTextFieldLayout_android_textColorHint, ContextCompat.getColor(context, R.color.color_9c9c9c)
                    )
                )
                setTextColor(
                    typedArray.getColor(
                        R.styleable.ContributorTextFieldLayout_android_textColor, ContextCompat.getColor(context, R.color.colorBlack)
                    )
                )
                // getDimension already returns pixels, so the size is applied in PX units to avoid
                // scaling it a second time.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typedArray.getDimension(
                        R.styleable.ContributorTextFieldLayout_android_textSize, context.resources.getDimension(R.dimen._12dp)
                    )
                )
                // Falls back to the edit text's current inputType when the attribute is missing.
                inputType = typedArray.getInt(R.styleable.ContributorTextFieldLayout_android_inputType, inputType)
                setPaddings(0, 8.dpToPx(context), 0, 0)
                // Font loading is skipped in the layout editor preview, where isInEditMode is
                // true.
                if (!isInEditMode) {
                    val fontResId = typedArray.getResourceId(R.styleable.ContributorTextFieldLayout_android_fontFamily, 0)
                    if (fontResId > 0) {
                        accentTypeface = ResourcesCompat.getFont(context, fontResId)
                        setTypeface(ResourcesCompat.getFont(context, fontResId))
                    }
                }
                // Only a positive maxLength installs a LengthFilter; 0 or absent means no limit
                // from this attribute.
                val length = typedArray.getInt(R.styleable.ContributorTextFieldLayout_android_maxLength, 0)
                if (length > 0) {
                    addInputFilter(InputFilter.LengthFilter(length))
                }
            }
        } catch (e: Exception) {
            Logger.error("Unable to set attribute $e")
        } finally {
            typedArray.recycle()
        }
    }

    private fun applyFonts() {
        if (!isInEditMode) {
            findViewById<MaterialEditText>(R.id.etField).run {
                // A font that fails to load falls back to Typeface.DEFAULT instead of null.
                accentTypeface = ResourcesCompat.getFont(context, R.font.proximanova_regular) ?: Typeface.DEFAULT
                typeface = ResourcesCompat.getFont(context, R.font.proximanova_regular) ?: Typeface.DEFAULT
            }
        }
    }

    /**
     * On gaining focus, the field is marked as touched before the callback runs. On losing focus,
     * the clear icon is hidden and validation runs, so leaving a field is what triggers error
     * display.
     */
    private fun onFocusChanged(view: View, focused: Boolean) {
        if (focused) {
            applyState(1)
            if (fieldMode == 1 &&
                findViewById<MaterialEditText>(R.id.etField).text.isNotEmpty()
            ) {
                findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.VISIBLE
            }
            hasFieldBeenFocused = true
            focusCallback?.invoke(focused)
        } else {
            applyState(0)
            if (fieldMode == 1) {
                findViewById<ImageView>(R.id.ivInputFieldAction).visibility = View.INVISIBLE
            }
            checkSingleFieldValidation()
        }
    }

    private fun bindFocusListener() {
        findViewById<MaterialEditText>(R.id.etField)
            .setOnFocusChangeListener(::onFocusChanged)
    }

    val editableField: MaterialEditText
        get() = findViewById(R.id.etField)

    /**
     * Mode 1 clears the group errors and the text. Mode 2 switches the transformation method and
     * tints the icon with the primary colour or the theme's toggle colour. Mode 0 ignores clicks.
     */
    private fun onFieldActionClick(view: View) {
        when (fieldMode) {
            1 -> {
                (parent as? ContributorInputGroup)?.clearErrors()
                findViewById<MaterialEditText>(R.id.etField).text.clear()
            }
            2 -> {
                if (passwordVisible) {
                    // The watcher is detached during the switch so that text-change callbacks
                    // raised by swapping the transformation method do not reach it. The saved
                    // selection is restored so the cursor stays put.
                    editableField.removeTextChangedListener(textChangeListener)
                    findViewById<ImageView>(R.id.ivInputFieldAction)?.setColorFilter(
                        primaryColor.toColorInt(), PorterDuff.Mode.SRC_ATOP
                    )
                    val start: Int = findViewById<MaterialEditText>(R.id.etField).selectionStart
                    val end: Int = findViewById<MaterialEditText>(R.id.etField).selectionEnd
                    editableField.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    passwordVisible = false
                    editableField.setSelection(start, end)
                    editableField.addTextChangedListener(textChangeListener)
                } else {
                    editableField.removeTextChangedListener(textChangeListener)
                    findViewById<ImageView>(R.id.ivInputFieldAction)?.setColorFilter(
                        ThemeConfig.passwordToggleColor().toColorInt(), PorterDuff.Mode.SRC_ATOP
                    )
                    val start: Int = findViewById<MaterialEditText>(R.id.etField).selectionStart
                    val end: Int = findViewById<MaterialEditText>(R.id.etField).selectionEnd
                    editableField.transformationMethod = PasswordTransformationMethod.getInstance()
                    passwordVisible = true
                    editableField.setSelection(start, end)
                    editableField.addTextChangedListener(textChangeListener)
                }
            }
        }
    }

    private fun bindFieldActionClick() {
        findViewById<FrameLayout>(R.id.flInputFieldAction)
            .setOnClickListener(::onFieldActionClick)
    }

    /**
     * 0 = default theme colours, 1 = primaryColor, 2 = theme error colour. Each state sets both
     * the floating label and the divider, and the last state applied is recorded in fieldState.
     * Other values change no colours but are still recorded.
     */
    fun applyState(type: Int) {
        when (type) {
            0 -> {
                findViewById<MaterialEditText>(R.id.etField).run {
                    floatingLabelTextColor = ThemeConfig.defaultLabelColor().toColorInt()
                }
                findViewById<View>(R.id.proxyDividerView)
                    .setBackgroundColor(ThemeConfig.defaultDividerColor().toColorInt())
            }
            1 -> {
                findViewById<MaterialEditText>(R.id.etField).run {
                    floatingLabelTextColor = primaryColor.toColorInt()
                }
                findViewById<View>(R.id.proxyDividerView).setBackgroundColor(primaryColor.toColorInt())
            }
            2 -> {
                findViewById<MaterialEditText>(R.id.etField).run {
                    floatingLabelTextColor = ThemeConfig.errorColor().toColorInt()
                }
                findViewById<View>(R.id.proxyDividerView)
                    .setBackgroundColor(ThemeConfig.errorColor().toColorInt())
            }
        }
        fieldState = type
    }

    /**
     * A released back key clears focus before the IME handles it. Focus then leaves the inner edit
     * text, so onFocusChanged runs validation. The event is still passed on, so the keyboard's
     * normal back handling continues.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK &&
            event.action == KeyEvent.ACTION_UP
        ) {
            clearFocus()
        }
        return super.dispatchKeyEventPreIme(event)
    }
}

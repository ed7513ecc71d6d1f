package com.melleto.contributor.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A "read more" link: its text is shown in the clickable colour, and a tap runs the read-more
 * listener.
 */
class ReadMoreTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun setColorClickableText(color: Int) = setTextColor(color)

    fun setOnReadMoreClickListener(onReadMore: () -> Unit) = setOnClickListener { onReadMore() }
}

/*
 * A vertical linear layout that inflates a link item layout into itself and lets callers set the
 * text and text color of its description view. That view is found once through findCachedView and
 * then reused from viewCache.
 */
package com.melleto.contributor.helper.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.melleto.contributor.ViewIds
import com.melleto.contributor.production.R

class StoryLinkLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var viewCache = mutableMapOf<Int, View?>()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_content_link, this, true)
        orientation = VERTICAL
    }

    fun setDescriptionColor(color: Int) {
        findCachedView<TextView>(ViewIds.tvLinkDescription)!!.setTextColor(color)
    }

    fun setDescription(description: String) {
        findCachedView<TextView>(ViewIds.tvLinkDescription)!!.text = description
    }

    /**
     * Returns the cached view on a hit, with as? giving null on a type mismatch; on a miss it
     * calls findViewById and caches only non-null results.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var cachedView = viewCache[id]

        return if (cachedView != null) {
            cachedView as? T
        } else {
            cachedView = findViewById<T>(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
            cachedView
        }
    }
}

// Stand-in for TagFlowLayout of com.zhy.view.flowlayout (not served by any registry): a
// FlowLayout of tags from a TagAdapter; a tap selects or unselects a tag.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet

class TagFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FlowLayout(context, attrs) {

    private val selected = sortedSetOf<Int>()

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            value?.onChanged = { buildTags() }
            buildTags()
        }

    /** Positions of the selected tags. */
    val selectedList: Set<Int>
        get() = selected.toSet()

    @Suppress("UNCHECKED_CAST")
    private fun buildTags() {
        removeAllViews()
        selected.clear()
        val tags = adapter as? TagAdapter<Any?> ?: return
        for (position in 0 until tags.count) {
            val tag = tags.getView(this, position, tags.getItem(position))
            tag.setOnClickListener {
                if (!selected.add(position)) selected.remove(position)
                it.isSelected = position in selected
            }
            addView(tag)
        }
    }
}

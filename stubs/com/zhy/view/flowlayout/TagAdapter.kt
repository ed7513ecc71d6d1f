// Stand-in for TagAdapter of com.zhy.view.flowlayout (not served by any registry): hands a
// TagFlowLayout one view per item of its list.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val datas: List<T>) {

    internal var onChanged: (() -> Unit)? = null

    val count: Int
        get() = datas.size

    fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    /** Rebuilds the tags from the list as it is now; the selection is cleared. */
    fun notifyDataChanged() {
        onChanged?.invoke()
    }
}

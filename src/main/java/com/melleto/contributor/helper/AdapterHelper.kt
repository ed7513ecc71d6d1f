package com.melleto.contributor.helper

/** Callbacks of the selectable-item adapters. */
object AdapterHelper {
    /** Told the items now selected. */
    interface ItemsSelectionListener {
        fun onItemsSelected(items: List<Any>) {}
    }
}

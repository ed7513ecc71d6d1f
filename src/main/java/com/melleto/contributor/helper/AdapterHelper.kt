package com.melleto.contributor.helper

/** Callbacks of the selectable-item adapters. */
object AdapterHelper {
    /** Told the items now selected; the screens name it either way. */
    interface ItemsSelectionListener {
        fun onItemsSelected(items: List<Any>) {}

        fun onLanguageSelected(items: List<Any>) = onItemsSelected(items)
    }
}

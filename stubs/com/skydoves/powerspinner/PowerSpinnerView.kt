// Stands in for PowerSpinnerView of the PowerSpinner library (com.skydoves.powerspinner), which no
// registry here serves: a text view that opens its items in a ListPopupWindow and shows the
// chosen one. Only the members the app calls.
package com.skydoves.powerspinner

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow

class PowerSpinnerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val popup = ListPopupWindow(context)
    private var items: List<CharSequence> = emptyList()

    /** The position of the chosen item, -1 before one is chosen. */
    var selectedIndex = -1
        private set

    init {
        popup.anchorView = this
        popup.isModal = true
        popup.setOnItemClickListener { _, _, position, _ ->
            selectItemByIndex(position)
            dismiss()
        }
        setOnClickListener { if (popup.isShowing) dismiss() else show() }
    }

    fun setItems(items: List<CharSequence>) {
        this.items = items
        popup.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
    }

    fun selectItemByIndex(index: Int) {
        selectedIndex = index
        text = items[index]
    }

    fun show() = popup.show()

    fun dismiss() = popup.dismiss()

    /** Back to no choice: the hint shows again. */
    fun clearSelectedItem() {
        selectedIndex = -1
        text = null
    }
}

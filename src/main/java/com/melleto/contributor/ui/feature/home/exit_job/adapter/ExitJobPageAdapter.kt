/*
 * Renders the exit page from a mixed item list and keeps a single selection over it. Each holder
 * reads its item in bind. Taps on a tile and edits in the other-reason field go through select,
 * which unchecks every other Checkable item, notifies those rows and reports the choice to the
 * selection listener. The exit button's enabled state lives on its ExitJobAction item and is
 * changed from outside through setExitButtonEnabled. Its tap goes to the termination callback, and
 * focusing the text field calls the scroll callback's onScrollToAction.
 */
package com.melleto.contributor.ui.feature.home.exit_job.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.ExitJobAction
import com.melleto.contributor.data.entity.ExitJobCategory
import com.melleto.contributor.data.entity.ExitJobOtherCategory
import com.melleto.contributor.helper.AdapterHelper
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.exit_job.ExitJobCallbackProvider

/**
 * The exit page: reason tiles (view type 1, two a row), the "other" reason with its text field
 * (2) and the exit button (3). One reason is selected at a time.
 */
class ExitJobPageAdapter(
    pageItems: ArrayList<Comparable<*>>,
    private val primaryColor: String,
    private val itemsSelectionListener: AdapterHelper.ItemsSelectionListener,
    private val callbackProvider: ExitJobCallbackProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object passed in, not a copy, so the caller and this adapter see each
     * other's changes. Items must be ExitJobCategory, ExitJobOtherCategory or ExitJobAction,
     * because every other type is bound as an action.
     */
    val items: MutableList<Comparable<*>> = pageItems

    /**
     * Writes each ExitJobCategory's index in the given list into its itemLayoutPosition and skips
     * other items.
     */
    fun updatePageItems(pageItems: List<Comparable<*>>) {
        pageItems.forEachIndexed { position, item -> if (item is ExitJobCategory) item.itemLayoutPosition = position }
    }

    fun setExitButtonEnabled(enabled: Boolean) {
        // Finds the action row by type rather than by a fixed index. With no action row, the call
        // does nothing.
        val position = items.indexOfFirst { it is ExitJobAction }
        if (position < 0) return
        (items[position] as ExitJobAction).isEnabled = enabled
        notifyItemChanged(position)
    }

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ExitJobCategory -> 1
        is ExitJobOtherCategory -> 2
        else -> 3
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> CategoryHolder(inflater.inflate(R.layout.item_exit_job_category, parent, false))
            2 -> OtherHolder(inflater.inflate(R.layout.item_exit_job_other, parent, false))
            else -> ActionHolder(inflater.inflate(R.layout.item_exit_job_action, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CategoryHolder -> holder.bind(items[position] as ExitJobCategory)
            is OtherHolder -> holder.bind(items[position] as ExitJobOtherCategory)
            is ActionHolder -> holder.bind(items[position] as ExitJobAction)
        }
    }

    /** Checks [item] alone and reports it, or reports nothing when it was unchecked. */
    private fun select(item: Any, checked: Boolean) {
        // Example: items are [A, B, other, action] with A checked, and B is tapped. A goes false
        // and row 0 is notified, B goes true without a notification, and the listener receives
        // [B]. Tapping B again unchecks it, and the listener receives an empty list.
        items.forEachIndexed { position, other ->
            val checkable = other as? com.melleto.contributor.domain.contract.Checkable ?: return@forEachIndexed
            val now = checked && other === item
            if (checkable.isChecked != now) {
                checkable.isChecked = now
                // The item itself is not notified because its holder re-tints right after this
                // call, which avoids rebinding the row being tapped or typed in.
                if (other !== item) notifyItemChanged(position)
            }
        }
        itemsSelectionListener.onItemsSelected(if (checked) listOf(item) else emptyList())
    }

    private fun tint(view: View, checked: Boolean) {
        // primaryColor must be a string Color.parseColor accepts, such as "#RRGGBB", or this
        // throws IllegalArgumentException. Unchecked rows are white.
        view.backgroundTintList = ColorStateList.valueOf(if (checked) Color.parseColor(primaryColor) else Color.WHITE)
    }

    inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(category: ExitJobCategory) {
            itemView.findViewById<ImageView>(R.id.ivExitJobCategory).setImageDrawable(category.categoryIcon)
            itemView.findViewById<TextView>(R.id.tvExitJobCategory).text = category.categoryText
            tint(itemView, category.isChecked)
            // The listener is reset on each bind so it captures the category bound now. A tap
            // toggles the tile, so tapping a checked tile leaves nothing selected.
            itemView.setOnClickListener {
                select(category, !category.isChecked)
                tint(itemView, category.isChecked)
            }
        }
    }

    inner class OtherHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val details: EditText = itemView.findViewById(R.id.etExitJobOther)
        /**
         * Holds the item bound now. The watcher is added once per holder in init and reads this
         * field, so a recycled holder edits the right item.
         */
        private var bound: ExitJobOtherCategory? = null

        init {
            details.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    val other = bound ?: return
                    // Returns early when the text already equals the stored details, so a setText
                    // from bind with matching details does not select the row.
                    if (other.otherDetails == s?.toString()) return
                    other.otherDetails = s?.toString()
                    // Any edit, including clearing the field, selects the other reason rather than
                    // toggling it.
                    select(other, true)
                    tint(itemView, true)
                }
            })
            details.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) callbackProvider.scrollCallback.onScrollToAction()
            }
        }

        fun bind(other: ExitJobOtherCategory) {
            bound = other
            itemView.findViewById<TextView>(R.id.tvExitJobOther).setText(other.textResource)
            details.setHint(other.helperMessageResource)
            // Setting text only when it differs avoids moving the cursor and firing the watcher on
            // every rebind.
            if (details.text.toString() != other.otherDetails.orEmpty()) details.setText(other.otherDetails)
            tint(itemView, other.isChecked)
        }
    }

    inner class ActionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(action: ExitJobAction) {
            itemView.findViewById<Button>(R.id.btnExitJob).apply {
                setText(action.actionResource)
                isEnabled = action.isEnabled
                // A disabled button is also dimmed to 40% opacity.
                alpha = if (action.isEnabled) 1f else 0.4f
                setOnClickListener { callbackProvider.terminationCallback.onTerminate() }
            }
        }
    }
}

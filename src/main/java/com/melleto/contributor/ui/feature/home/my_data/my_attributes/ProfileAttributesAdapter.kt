/*
 * items is the displayed list, mixing String category headers with ProfileAttribute rows, while
 * categories holds the full grouped data given through setCategories. Filtering always rebuilds
 * items from categories, never from the currently shown rows, so narrowing and widening a search
 * both work from the full set. publishResults refills the same items instance in place and then
 * hands it to onFiltered.
 */
package com.melleto.contributor.ui.feature.home.my_data.my_attributes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.CategorizedProfileAttributes
import com.melleto.contributor.data.entity.ProfileAttribute
import com.melleto.contributor.production.R

/**
 * A flat list of category names (String) each followed by its ProfileAttribute rows. The filter
 * keeps the attributes whose question or value holds the text (a category name that holds it
 * keeps all of its attributes), and hands the new list to [onFiltered].
 */
class ProfileAttributesAdapter(
    val items: MutableList<Any>,
    private val categoryColor: Int,
    private val onFiltered: (List<Any>) -> Unit
) : RecyclerView.Adapter<ProfileAttributesAdapter.ItemHolder>(), Filterable {

    /**
     * This field is used only as the source for filtering, while binding reads items. It starts
     * empty, so filtering before setCategories is called yields an empty list.
     */
    private var categories: List<CategorizedProfileAttributes> = emptyList()

    fun setCategories(categories: List<CategorizedProfileAttributes>) {
        this.categories = categories
    }

    override fun getItemCount() = items.size

    /**
     * Any String is a category header; every other element is bound as an attribute row.
     */
    override fun getItemViewType(position: Int) = if (items[position] is String) TYPE_CATEGORY else TYPE_ATTRIBUTE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layout = if (viewType == TYPE_CATEGORY) R.layout.item_profile_attribute_category else R.layout.item_profile_attribute
        return ItemHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        when (val item = items[position]) {
            is String -> holder.itemView.findViewById<TextView>(R.id.tvProfileAttributeCategory).apply {
                text = item
                setTextColor(categoryColor)
            }
            is ProfileAttribute -> {
                holder.itemView.findViewById<TextView>(R.id.tvProfileAttributeQuestion).text =
                    item.profileAttributeIdentifier.questionLabel
                holder.itemView.findViewById<TextView>(R.id.tvProfileAttributeValue).text =
                    item.profileAttributeResponseIdentifier.valueLabel
            }
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint becomes the empty string, which every label contains, so clearing
            // the search restores all categories with all of their attributes.
            val text = constraint?.toString().orEmpty().lowercase()
            val filtered = mutableListOf<Any>()
            for (category in categories) {
                // Matching ignores case because both sides are lowercased. For example, the text
                // "car" on category "Cars" keeps every attribute, while on "Home" it keeps only
                // attributes whose question or value contains "car".
                val attributes = if (category.categoryName.lowercase().contains(text)) category.categoryItems
                else category.categoryItems.filter {
                    it.profileAttributeIdentifier.questionLabel.lowercase().contains(text) ||
                        it.profileAttributeResponseIdentifier.valueLabel.lowercase().contains(text)
                }
                // A category with no surviving attributes loses its header as well.
                if (attributes.isNotEmpty()) {
                    filtered.add(category.categoryName)
                    filtered.addAll(attributes)
                }
            }
            // values and count come from the same list, and publishResults reads only values.
            return FilterResults().apply {
                values = filtered
                count = filtered.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The list is cleared and refilled rather than reassigned, so the list passed in as
            // items is the one that changes.
            items.clear()
            items.addAll((results.values as List<*>).filterNotNull())
            notifyDataSetChanged()
            // onFiltered receives the live items list, not a copy, so a later filter run changes
            // what it holds.
            onFiltered(items)
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        const val TYPE_CATEGORY = 0
        const val TYPE_ATTRIBUTE = 1
    }
}

/*
 * Lists SelectableLanguage rows as radio buttons tinted with the theme colour. The private check
 * marks exactly one item, matched by identity, and redraws the whole list. A tap both checks the
 * item and reports it to the listener, while the two select methods only check it and do not tell
 * the listener.
 */
package com.melleto.contributor.ui.feature.home.language_preferences

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.SelectableLanguage
import com.melleto.contributor.helper.AdapterHelper.ItemsSelectionListener
import com.melleto.contributor.production.R

/**
 * The languages the app can show, one checked at a time; picking one reports it to
 * [itemSelectionListener].
 */
class LanguageListAdapter(
    var items: MutableList<SelectableLanguage>,
    private val colorTheme: String,
    private val itemSelectionListener: ItemsSelectionListener
) : RecyclerView.Adapter<LanguageListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbLanguage: RadioButton = view.findViewById(R.id.rbSelectableLanguage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_language, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.rbLanguage.text = item.description
        holder.rbLanguage.isChecked = item.isChecked
        // Color.parseColor throws IllegalArgumentException if colorTheme is not a colour string it
        // can parse.
        holder.rbLanguage.buttonTintList = ColorStateList.valueOf(Color.parseColor(colorTheme))
        holder.rbLanguage.setOnClickListener {
            check(item)
            itemSelectionListener.onItemsSelected(listOf(item))
        }
    }

    override fun getItemCount() = items.size

    /** Checks the last item, the device's own language. */
    fun selectSystemDefault() {
        // An empty list leaves everything unchecked.
        items.lastOrNull()?.let { check(it) }
    }

    fun selectLocale(locale: String) {
        // Takes the first item with exactly this locale; when none matches, the current selection
        // stays.
        items.firstOrNull { it.locale == locale }?.let { check(it) }
    }

    private fun check(item: SelectableLanguage) {
        // Uses identity, not equality, so an equal but different instance ends up unchecked.
        items.forEach { it.isChecked = it === item }
        notifyDataSetChanged()
    }
}

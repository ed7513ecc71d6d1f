/*
 * Binds each ConnectedApps in the shared items list to one row. Whether setupStatus equals
 * "connected" picks both the button's label and the action string sent to the listener, and the
 * tapped item goes along with that string. items is public and mutable, so any caller that changes
 * it must notify the adapter itself.
 */
package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.ext.toDisplayName
import com.melleto.contributor.production.R

/**
 * One row per connected app: its name, its status and an action button in [primaryColor].
 */
class ConnectedAppsAdapter(
    val items: MutableList<ConnectedApps>,
    private val primaryColor: String,
    private val listener: ConnectedAppActionListener
) : RecyclerView.Adapter<ConnectedAppsAdapter.ItemHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_connected_app, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // Only the exact string "connected" counts; any other status, including a differently
        // cased one, shows the connect action.
        val connected = item.setupStatus == "connected"
        // When toDisplayName returns null, the raw type is shown with its first character
        // upper-cased, e.g. "survey" becomes "Survey".
        holder.itemView.findViewById<TextView>(R.id.tvConnectedAppName).text =
            item.type.toDisplayName() ?: item.type.replaceFirstChar { it.uppercase() }
        holder.itemView.findViewById<TextView>(R.id.tvConnectedAppStatus).text = item.setupStatus
        holder.itemView.findViewById<Button>(R.id.btnConnectedAppAction).apply {
            setText(if (connected) R.string.label_connected_app_details else R.string.action_connected_app_connect)
            // Color.parseColor throws IllegalArgumentException if primaryColor is not a colour
            // string it understands, such as "#RRGGBB".
            setTextColor(Color.parseColor(primaryColor))
            // The lambda captures this bind's item and connected flag, so when a recycled holder
            // is rebound its listener is replaced with the new row's values.
            setOnClickListener { listener.dispatchAction(if (connected) "details" else "connect", item) }
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)
}

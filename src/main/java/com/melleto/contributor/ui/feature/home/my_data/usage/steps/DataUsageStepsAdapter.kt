/*
 * Each item is cast to DataUsageStep at bind time, and the step records the position it was drawn
 * at. A row counts as done only when the backend flag and the SDK's permission state agree.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.steps

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.production.R
import com.quavatix.usagemonitor.android.UMSDK

/** One row per DataUsageStep: its title and whether it is done; a tap opens the step. */
class DataUsageStepsAdapter(
    val items: MutableList<Comparable<*>>,
    private val primaryColor: Int,
    private val stepSelectionListener: StepSelectionListener
) : RecyclerView.Adapter<DataUsageStepsAdapter.StepViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StepViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_data_usage_step, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        // items is typed Comparable<*>, so any element that is not a DataUsageStep throws
        // ClassCastException here.
        val step = items[position] as DataUsageStep
        // renderPosition is overwritten on every bind, so it follows the latest position the step
        // was drawn at.
        step.renderPosition = position
        val resources = holder.itemView.resources
        // step.index selects the title from array_permission_title and must be within the array's
        // bounds; the chosen title is then formatted with the app name.
        holder.title.text = String.format(
            resources.getStringArray(R.array.array_permission_title)[step.index],
            resources.getString(R.string.app_name)
        )
        // Done needs both the contributor flag and PERMISSION_GRANTED from the SDK; a true flag
        // with any other SDK status stays pending.
        val done = step.contributorPermissionStatus && step.permissionStatus == UMSDK.PermissionStatus.PERMISSION_GRANTED
        holder.status.text = resources.getString(if (done) R.string.label_data_usage_step_done else R.string.label_data_usage_step_pending)
        // Done rows turn grey, while pending rows use the primary colour to stand out.
        holder.status.setTextColor(if (done) Color.GRAY else primaryColor)
        holder.itemView.setOnClickListener { stepSelectionListener.onStepSelected(step) }
    }

    class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tvDataUsageStepTitle)
        val status: TextView = itemView.findViewById(R.id.tvDataUsageStepStatus)
    }
}

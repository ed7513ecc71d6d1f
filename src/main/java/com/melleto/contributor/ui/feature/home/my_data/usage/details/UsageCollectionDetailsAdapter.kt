/*
 * Renders a mixed list in a RecyclerView where any ConnectedAppJobs item becomes the earnings
 * summary row and every other item becomes a job row. getItemViewType picks the row type from the
 * item's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * item back to ConnectedAppJobs or WalletTransaction to fill the row. Taps leave through the
 * ListenerProvider: the summary's link and button reach the data collection callback, and job rows
 * reach the transaction listener.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.api.response.ConnectedAppJobs
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.production.R

/**
 * The earnings summary (with the terms link and the switch-off button) followed by one row per
 * usage collection job.
 */
class UsageCollectionDetailsAdapter(
    val items: MutableList<Any>,
    private val primaryColor: Int,
    private val listenerProvider: ListenerProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Anything that is not ConnectedAppJobs is treated as a job and later cast to
     * WalletTransaction, so items must hold only those two types or binding throws
     * ClassCastException.
     */
    override fun getItemViewType(position: Int) = if (items[position] is ConnectedAppJobs) TYPE_SUMMARY else TYPE_JOB

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType, so a summary holder is only ever created for a
        // ConnectedAppJobs item.
        return if (viewType == TYPE_SUMMARY)
            SummaryViewHolder(inflater.inflate(R.layout.item_usage_collection_summary, parent, false))
        else JobViewHolder(inflater.inflate(R.layout.item_usage_collection_job, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resources = holder.itemView.resources
        when (holder) {
            is SummaryViewHolder -> {
                val jobs = items[position] as ConnectedAppJobs
                // A null earnedMSR, and a null paidEarningsMSR on the next line, is formatted as 0
                // rather than failing.
                holder.earned.text = resources.getString(R.string.formatter_usage_collection_earned, jobs.earnedMSR ?: 0)
                holder.paid.text = resources.getString(R.string.formatter_usage_collection_paid, jobs.paidEarningsMSR ?: 0)
                // The terms link and disable button take the colour given to the adapter, and
                // their listeners are set again on every bind because holders are reused across
                // positions.
                holder.terms.setTextColor(primaryColor)
                holder.terms.setOnClickListener { listenerProvider.dataCollectionListener.openTermsScreen() }
                holder.disable.setTextColor(primaryColor)
                holder.disable.setOnClickListener { listenerProvider.dataCollectionListener.showDisableDialog() }
            }
            is JobViewHolder -> {
                val transaction = items[position] as WalletTransaction
                holder.title.text = transaction.title
                holder.amount.text = resources.getString(R.string.formatter_usage_collection_job_amount, transaction.amountMsr)
                holder.date.text = transaction.transactionDate
                // The lambda captures the transaction bound at this position, so a recycled holder
                // reports its current item.
                holder.itemView.setOnClickListener { listenerProvider.transactionListener.onTransactionSelected(transaction) }
            }
        }
    }

    /**
     * Holders look their views up once at inflation, so binding does no view searches.
     */
    class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val earned: TextView = itemView.findViewById(R.id.tvUsageEarned)
        val paid: TextView = itemView.findViewById(R.id.tvUsagePaid)
        val terms: TextView = itemView.findViewById(R.id.tvUsageTerms)
        val disable: Button = itemView.findViewById(R.id.btnUsageDisable)
    }

    class JobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tvUsageJobTitle)
        val amount: TextView = itemView.findViewById(R.id.tvUsageJobAmount)
        val date: TextView = itemView.findViewById(R.id.tvUsageJobDate)
    }

    companion object {
        /**
         * These values only choose between the two holder types and just need to differ.
         */
        private const val TYPE_SUMMARY = 0
        private const val TYPE_JOB = 1
    }
}

/*
 * Renders a mixed list in which a ConnectedApps element becomes the header row and every other
 * element gets the job layout, bound as a WalletTransaction. Taps go through the three callbacks
 * of SurveyPartnerDetailsActions. Disconnect asks the dialog callback to show its dialog, the two
 * links pass their string resources to the link callback, and a job row passes its transaction to
 * the transaction callback. SurveyPartnerDetailsPresenterImpl builds the list with the header
 * first.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.ext.toDisplayName
import com.melleto.contributor.production.R

/**
 * The partner's header (name, status, disconnect, links) then one row per job.
 */
class SurveyPartnerDetailsAdapter(
    val items: MutableList<Comparable<*>>,
    private val color: Int,
    private val actions: SurveyPartnerDetailsActions
) : RecyclerView.Adapter<SurveyPartnerDetailsAdapter.ItemHolder>() {

    override fun getItemCount() = items.size

    /**
     * The type is decided by class, not position, so a ConnectedApps anywhere in the list renders
     * as a header.
     */
    override fun getItemViewType(position: Int) = if (items[position] is ConnectedApps) TYPE_HEADER else TYPE_JOB

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_survey_partner_header else R.layout.item_survey_partner_job
        return ItemHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val view = holder.itemView
        // An element that is neither ConnectedApps nor WalletTransaction gets the job layout but
        // none of its views are set.
        when (val item = items[position]) {
            is ConnectedApps -> {
                // The fallback here is the raw type exactly as it stands, with no capitalisation.
                view.findViewById<TextView>(R.id.tvSurveyPartnerName).text = item.type.toDisplayName() ?: item.type
                view.findViewById<TextView>(R.id.tvSurveyPartnerStatus).text = item.setupStatus
                view.findViewById<Button>(R.id.btnSurveyPartnerDisconnect).apply {
                    setTextColor(color)
                    // GONE leaves no space when the status is anything other than exactly
                    // "connected". Setting visibility on every bind keeps recycled headers
                    // correct.
                    visibility = if (item.setupStatus == "connected") View.VISIBLE else View.GONE
                    setOnClickListener { actions.dialogCallback.showDisconnectDialog() }
                }
                view.findViewById<TextView>(R.id.tvSurveyPartnerPrivacy).setOnClickListener {
                    actions.linkCallback.onLinkClicked(R.string.privacy_policy)
                }
                view.findViewById<TextView>(R.id.tvSurveyPartnerTerms).setOnClickListener {
                    actions.linkCallback.onLinkClicked(R.string.terms_and_conditions)
                }
            }
            is WalletTransaction -> {
                view.findViewById<TextView>(R.id.tvSurveyPartnerJobTitle).text = item.title
                // amountMsr is shown through toString with no formatting.
                view.findViewById<TextView>(R.id.tvSurveyPartnerJobAmount).text = item.amountMsr.toString()
                // The whole row is the tap target.
                view.setOnClickListener { actions.transactionCallback.onTransactionClick(item) }
            }
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_JOB = 1
    }
}

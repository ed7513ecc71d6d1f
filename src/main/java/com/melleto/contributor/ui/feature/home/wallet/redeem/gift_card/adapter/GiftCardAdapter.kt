/*
 * Shows the mixed list built by RedeemGiftCardPresenterImpl, choosing a layout per item class and
 * binding each row in place. Input rows are wired once when their holder is created, while amount
 * rows get a fresh click listener on every bind. The two public methods change items and notify
 * the adapter, so only the rows they touch redraw.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.data.entity.CGiftCard
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.RedeemCard
import com.melleto.contributor.data.entity.RedeemableGiftPartnerAction
import com.melleto.contributor.data.entity.RedeemableGiftPartnerInput
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerInputRequest
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerRequest
import com.melleto.contributor.ext.openInBrowser
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card.RedeemCardListener
import com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card.ValidationListenerProvider

/**
 * The gift catalogue (full rows, view type 1), the redeemable amounts (half-row tiles, view type 2)
 * and a partner's e-mail and terms input (3) with its action line (4). An enabled amount asks for
 * confirmation; a disabled one goes to validation. Each change to the input is reported.
 */
class GiftCardAdapter(
    val items: MutableList<Comparable<*>>,
    private val community: Community,
    private val redeemCardListener: RedeemCardListener,
    private val validationListenerProvider: ValidationListenerProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any class not listed, CGiftCard included, falls to view type 1; a new item class therefore
     * gets the gift card layout and no binding until it has its own type.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is RedeemCard -> 2
        is RedeemableGiftPartnerInput -> 3
        is RedeemableGiftPartnerAction -> 4
        else -> 1
    }

    /**
     * Must map the same numbers as getItemViewType; an unmatched number falls to the gift card
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            2 -> R.layout.item_redeem_amount
            3 -> R.layout.item_redeem_partner_input
            4 -> R.layout.item_redeem_partner_action
            else -> R.layout.item_gift_card
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Listeners are attached at creation rather than in onBindViewHolder, so a recycled input
        // holder never stacks a second set.
        if (viewType == 3) {
            val email = view.findViewById<EditText>(R.id.etPartnerEmail)
            val confirmEmail = view.findViewById<EditText>(R.id.etPartnerConfirmEmail)
            val terms = view.findViewById<CheckBox>(R.id.cbPartnerTerms)
            // Reads all three fields at call time, so each report carries the whole current input,
            // e.g. terms ticked with both e-mail fields typed.
            val report = {
                validationListenerProvider.inputValidationListener.onInputValidation(
                    ValidateRedeemBalancePartnerInputRequest(terms.isChecked, email.text.toString(), confirmEmail.text.toString()))
            }
            email.doAfterTextChanged { report() }
            confirmEmail.doAfterTextChanged { report() }
            terms.setOnCheckedChangeListener { _, _ -> report() }
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is CGiftCard -> {
                // Records the adapter position of this bind; a row that moves without being
                // rebound keeps its old value.
                item.itemPosition = position
                view.findViewById<TextView>(R.id.tvGiftCardName).text = item.giftCard.name
            }
            is RedeemCard -> {
                view.findViewById<TextView>(R.id.tvRedeemAmount).apply {
                    // Symbol and amount are joined with no space, e.g. "$" and 10 give "$10".
                    text = "${item.currency.symbol}${item.lcyAmount}"
                    // The community's primary colour string is parsed on every bind; a disabled
                    // amount is grey.
                    setTextColor(if (item.isEnabled) Color.parseColor(community.colorProperties.primary) else Color.GRAY)
                }
                view.findViewById<TextView>(R.id.tvRedeemPoints).text =
                    view.context.getString(R.string.formatter_balance_msr, item.msrAmount)
                // Set on every bind, so a recycled tile never keeps another amount's checked look.
                view.isActivated = item.isChecked
                // Replaced on every bind, so the listener always holds this row's item: enabled
                // amounts go to confirmation and disabled ones to validation.
                view.setOnClickListener {
                    if (item.isEnabled) redeemCardListener.showAmountConfirmation(item)
                    else validationListenerProvider.validateRequestListener.onValidateRequest(ValidateRedeemBalancePartnerRequest(item))
                }
            }
            is RedeemableGiftPartnerInput -> {
                view.findViewById<CheckBox>(R.id.cbPartnerTerms).setText(item.termsText)
                view.findViewById<TextView>(R.id.tvPartnerTermsLink).apply {
                    setText(item.linkText)
                    setTextColor(Color.parseColor(community.colorProperties.primary))
                    setOnClickListener { context.openInBrowser(item.termsLink) }
                }
            }
            is RedeemableGiftPartnerAction -> view.findViewById<TextView>(R.id.tvPartnerAction).setText(item.actionText)
        }
    }

    /**
     * Matches by equality and removes only the first equal item; null or an absent card leaves the
     * list unchanged and sends no notification.
     */
    fun removeItem(redeemableAmount: RedeemCard?) {
        val index = items.indexOfFirst { it == redeemableAmount }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Keeps the partner's e-mail input and terms choice on its action row.
     */
    fun updateInputValidation(primaryEmail: String, confirmEmail: String, termsAndConditionsChecked: Boolean) {
        // Every action row gets the same values and is redrawn at the index found by equality.
        items.filterIsInstance<RedeemableGiftPartnerAction>().forEach {
            it.primaryEmail = primaryEmail
            it.confirmEmail = confirmEmail
            it.termsAndConditionsChecked = termsAndConditionsChecked
            notifyItemChanged(items.indexOf(it))
        }
    }
}

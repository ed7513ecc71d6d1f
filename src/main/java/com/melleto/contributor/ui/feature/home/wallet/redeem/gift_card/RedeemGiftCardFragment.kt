/*
 * Shows the gift-card redemption options for one wallet balance in a two-column grid and turns a
 * chosen amount into a redemption request. onActivityCreated reads the Balance argument, builds
 * the presenter and asks it to load gift cards in the balance's redemption currency. The presenter
 * returns rows through showPartnerContent, which appends them to the adapter. Adapter events come
 * back through the two inner listener classes: amount rows go to confirmation or removal, and
 * partner rows go to server validation or local input checks. giftCardAdapter is lateinit, so
 * setupRecyclerView must run before the presenter delivers content.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.ViewIds
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.data.entity.Currency
import com.melleto.contributor.data.entity.RedeemCard
import com.melleto.contributor.data.entity.RedeemableGiftPartnerAction
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerInputRequest
import com.melleto.contributor.data.entity.ValidateRedeemBalancePartnerRequest
import com.melleto.contributor.ext.showConfirmDialog
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.redeem.RedeemPointsActivity
import com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card.adapter.GiftCardAdapter
import com.melleto.contributor.utils.AppUtils

class RedeemGiftCardFragment : BaseFragment(), RedeemGiftCardView {

    /**
     * Assigned only when the wallet argument is present; if it is missing, this stays unset and
     * any listener that reaches the presenter throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: RedeemGiftCardPresenter

    /**
     * Read later by the confirmation dialog and by the redemption request, so it must be set
     * before any amount is confirmed.
     */
    private lateinit var walletBalance: Balance

    /**
     * Built on first access, which happens when setupRecyclerView hands it to the adapter.
     */
    val amountListener: RedeemCardListener by lazy { AmountListenerImpl() }

    private lateinit var giftCardAdapter: GiftCardAdapter
    /**
     * Also lazy and also passed to the adapter, which calls it for partner validation and for
     * input checks.
     */
    val validationListener: ValidationListenerProvider by lazy { ValidationListenerImpl() }
    /**
     * Column count of the grid; the span lookup below returns either 1 or this full width of 2.
     */
    private var spanCount = 2

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without this argument nothing is loaded and the grid stays empty.
        arguments?.getParcelable<Balance>("EXTRA_ARGUMENTS_WALLET")?.let {
            walletBalance = it
            presenter = RedeemGiftCardPresenterImpl(this, scopeContext, AppComponent.provideProfileRepository(activity as BaseActivity))
            val currencyCode = walletBalance.redemptionCurrency

            // A null or blank code falls back to USD; any other value is looked up by name through
            // Currency.valueOf.
            val currency: Currency = when {
                currencyCode.isNullOrBlank() -> Currency.USD
                else -> Currency.valueOf(walletBalance.redemptionCurrency!!)
            }
            presenter.loadGiftCards(currency, walletBalance)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_redeem_points

    override fun getScreenName(): String =
        "REDEEM_GIFT_CARD"

    override fun initViews() {
        setupToolbar()
        setupRecyclerView()
    }

    override fun setupObservers() {
    }

    private fun setupRecyclerView() {
        // Starts empty; rows arrive later through showPartnerContent.
        val newList = mutableListOf<Comparable<*>>()

        val communityCF = (activity as BaseActivity).getOnboardingCommunity()

        giftCardAdapter = GiftCardAdapter(newList, communityCF, amountListener, validationListener)

        val layoutManager = GridLayoutManager(context, spanCount)

        // Items of view type 2 take a single column, all others span the full row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With 2 columns, two consecutive type-2 items sit side by side, while a header or
            // partner row of any other type fills a whole row on its own.
            override fun getSpanSize(position: Int): Int {
                return when (giftCardAdapter.getItemViewType(position)) {
                    2 -> 1
                    else -> 2
                }
            }
        }

        // The layout manager and item decoration are set before the adapter is attached on the
        // next statement.
        requireView().findViewById<RecyclerView>(ViewIds.rvGiftCard).apply {
            this?.layoutManager = layoutManager
            this?.addItemDecoration(GiftCardItemDecoration())
        }

        requireView().findViewById<RecyclerView>(ViewIds.rvGiftCard).adapter = giftCardAdapter
    }

    private fun setupToolbar() {
        // Replaces the up arrow with a close icon and hides the toolbar action, so the title is
        // the only text shown.
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setImageResource(R.drawable.ic_close)
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).text = getString(R.string.label_redeem_balance)
        requireView().findViewById<TextView>(ViewIds.tvToolbarAction).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.tvToolbarTitle).visibility = View.VISIBLE

        // Navigate Up logic
        requireView().findViewById<ImageView>(ViewIds.ivNavigateUp).setOnClickListener { onBackClicked(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onBackClicked(v: View) {
        (activity as BaseActivity).onBackPressed()
    }

    /**
     * The snackbar is tinted with the onboarding community's primary colour, the same colour the
     * confirmation dialog uses.
     */
    override fun showMessage(message: Int) {
        view?.showSnackbar(getString(message), color = (activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
    }

    /**
     * Appends rather than replaces, so a second delivery adds its rows after the existing ones;
     * notifyDataSetChanged redraws every row.
     */
    override fun showPartnerContent(redeemBalancePartnerContent: List<Comparable<*>>) {
        giftCardAdapter.items.apply {
            addAll(redeemBalancePartnerContent)
            giftCardAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The argument order changes here: the adapter takes the two e-mails first and the terms flag
     * last.
     */
    fun onValidateInput(termsAndConditionChecked: Boolean, primaryEmail: String, confirmEmail: String) {
        giftCardAdapter.updateInputValidation(primaryEmail, confirmEmail, termsAndConditionChecked)
    }

    /**
     * Does nothing unless the host activity is a RedeemPointsActivity.
     */
    override fun redeemGiftCard(redeemGiftCardRequest: RedeemGiftCardRequest) {
        (activity as? RedeemPointsActivity)?.showRedeemSuccess(this, redeemGiftCardRequest)
    }

    private inner class AmountListenerImpl : RedeemCardListener {

        /**
         * Only the first partner action row is checked. A null terms flag counts as unticked. For
         * example, primary "a@x" with confirm "a@y" shows the invalid-input message and no dialog.
         * With no partner row, the dialog opens directly and the request carries a null e-mail.
         */
        override fun showAmountConfirmation(redeemableAmount: RedeemCard) {
            // A partner's input (kept on its action row) must have matching e-mails and the terms ticked.
            val partner = giftCardAdapter.items.filterIsInstance<RedeemableGiftPartnerAction>().firstOrNull()
            if (partner != null && (partner.termsAndConditionsChecked != true || partner.primaryEmail != partner.confirmEmail))
                return showMessage(R.string.message_partner_input_invalid)
            val baseActivity = activity as BaseActivity
            showConfirmDialog(
                baseActivity,
                R.string.label_redeem_msr_title,
                getString(R.string.label_redeem_msr_message, com.melleto.contributor.data.entity.Currency(walletBalance.redemptionCurrency)?.symbol, redeemableAmount.lcyAmount,
                    redeemableAmount.msrAmount, AppUtils.getMSRCreditsText()),
                android.R.string.ok,
                android.R.string.cancel,
                Color.parseColor(baseActivity.getOnboardingCommunity().colorProperties.primary),
                {
                        // Runs only when OK is pressed; cancel passes null, so nothing is sent.
                        presenter.requestRedemption(RedeemGiftCardRequest(walletBalance.type, redeemableAmount.msrAmount,
                            redeemableAmount.lcyAmount, redeemableAmount.currency, partner?.primaryEmail))
                },
                null
            )
        }

        /**
         * Forwards the nullable row to the adapter, which handles the removal and any null value.
         */
        override fun removeAmount(redeemableAmount: RedeemCard?) {
            giftCardAdapter.removeItem(redeemableAmount)
        }
    }

    private inner class ValidationListenerImpl : ValidationListenerProvider {
        /**
         * Each listener object is created once per ValidationListenerImpl and then reused.
         */
        override val validateRequestListener: ValidateRequestListener by lazy {
            object : ValidateRequestListener {
                override fun onValidateRequest(validateRedeemBalancePartnerRequest: ValidateRedeemBalancePartnerRequest) {
                    presenter.validateRedeemBalancePartner(validateRedeemBalancePartnerRequest)
                }
            }
        }
        override val inputValidationListener: InputValidationListener by lazy {
            object : InputValidationListener {
                override fun onInputValidation(validateRedeemBalancePartnerInputRequest: ValidateRedeemBalancePartnerInputRequest) {
                    // Unpacks the request into onValidateInput, which passes the values on to the
                    // adapter's updateInputValidation.
                    onValidateInput(validateRedeemBalancePartnerInputRequest.isTermsAndConditionsChecked,
                        validateRedeemBalancePartnerInputRequest.primaryEmail, validateRedeemBalancePartnerInputRequest.confirmEmail)
                }
            }
        }
    }

}

/*
 * Shows a confirmation screen after a wallet redemption or a referral bonus, picking its title,
 * icon, subtitle, button text and button action from an integer bundle type in the fragment
 * arguments. onActivityCreated reads the arguments, then builds and starts a ReferFriendPresenter
 * with this fragment as its view. showUser stores the invite code and URL that the type-10 button
 * shares. setupUi colors views, binds the per-type content, which also sets buttonMarginRatio, and
 * then posts a margin update that scales three top margins by the container's measured height.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem.success

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.base.BaseFragment
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.ext.dpToPx
import com.melleto.contributor.ext.finishAndGoHome
import com.melleto.contributor.ext.shareInvite
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.refer_friend.ReferFriendPresenter
import com.melleto.contributor.ui.feature.home.refer_friend.ReferFriendPresenterImpl
import com.melleto.contributor.ui.feature.home.refer_friend.ReferFriendView
import com.melleto.contributor.utils.ColorUtils2
import top.defaults.drawabletoolbox.DrawableBuilder
import kotlinx.android.synthetic.main.fragment_redeem_success.*
import java.util.Locale
import kotlin.math.abs

class RedeemSuccessFragment : BaseFragment(), ReferFriendView  {
    // Top margins as fractions of the container's measured height
    private val topMarginRatio = 0.09285
    private val contentMarginRatio = 0.21875

    override fun getLayoutId(): Int = R.layout.fragment_redeem_success

    /**
     * Assigned only in onActivityCreated, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: ReferFriendPresenter
    /**
     * The starting value of -1 matches none of the types 7, 9 or 10. If binding ran before
     * loadArguments, no branch would apply and the layout's default texts would stay.
     */
    private var bundleType: Int? = -1
    private var data: Parcelable? = null
    private var inviteCode: String? = null
    private var inviteUrl: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadArguments()
        // showUser is the only code here that fills inviteCode and inviteUrl. It is a
        // ReferFriendView callback, so referral sharing stays inactive until a user has been
        // delivered to this view.
        presenter = ReferFriendPresenterImpl(this, scopeContext, AppComponent.provideProfileRepository(activity as BaseActivity))
        presenter.start()
    }

    fun loadArguments() {
        // Bundle.getInt returns 0 when the key is absent, and null comes only from missing
        // arguments. Both values fall through every branch of bindContentForType.
        bundleType = arguments?.getInt("EXTRA_ARGUMENTS_BUNDLE_TYPE")
        data = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")

    }

    override fun setupUi() {
        // Apply theme colors to the title and the action button
        val views = listOf(tvTitle, btnRedeemAction)
        applyThemeColors(views)
        // Set toolbar title and action
        setupToolbar()
        // Bind content per type before any adjustments
        bindContentForType()
        // Adjust margins once the container has been measured
        scheduleMarginUpdate()
    }

    override fun initViews() {
        // Bind CTA click
        setRedeemButtonListener()
    }

    override fun showUser(user: User) {
        inviteCode = user.inviteCode
        inviteUrl = user.inviteUrl
    }

    override fun showLoading() = showLoader()

    override fun hideLoading() = hideLoader()

    override fun showMessage(content: String) = showSnackbar(content)

    fun setupToolbar() {
        tvToolbarTitle.text = getString(R.string.label_gift_card)
        tvToolbarAction.visibility = View.GONE
        tvToolbarTitle.visibility = View.VISIBLE
        ivNavigateUp.setOnClickListener { (activity as BaseActivity).onBackPressed() }
    }

    fun bindContentForType() {
        // Each branch sets buttonMarginRatio before scheduleMarginUpdate runs its posted block, so
        // the button position follows the type. Other types keep the field's default value.
        when (bundleType) {
            7 -> {
                // Gift card redemption
                buttonMarginRatio = 0.7375
                val request = data as? RedeemGiftCardRequest
                if (request != null) {
                    tvToolbarTitle.text = getRedemptionLabel(request.redemptionType)
                    // The symbol text is joined directly to the amount with no separator or number
                    // formatting.
                    val currencyAmount = request.currency.symbol + request.currencyAmount
                    tvTitle.text = getString(R.string.label_redeem_success_title, currencyAmount)
                    // abs maps the icon by magnitude, so a negative amount such as -1500 becomes
                    // 1500 and picks ic_redeem_25.
                    ivRedeemIcon.setImageResource(getRedeemIconRes(abs(request.msrAmount)))
                }
                // Set even when the cast fails, in which case the title and icon keep their layout
                // defaults.
                tvSubTitle.text = getString(R.string.label_redeem_success_desc, getString(R.string.app_name))
                btnRedeemAction.text = getString(R.string.action_leave_app_review)
            }
            9 -> {
                // Redeem transaction details
                buttonMarginRatio = 0.7375
                tvToolbarTitle.text = getString(R.string.label_transaction_details_title)
                val transaction = data as? WalletTransaction

                transaction?.let {
                    val valueStr = getString(R.string.formatter_balance_msr, abs(it.amountMsr))
                    tvTitle.text = getString(R.string.label_redeem_success_title, valueStr)
                    ivRedeemIcon.setImageResource(getRedeemIconRes(abs(it.amountMsr)))
                }
                tvSubTitle.text = getString(R.string.label_redeem_success_desc, getString(R.string.app_name))
                btnRedeemAction.text = getString(R.string.action_leave_app_review)
            }
            10 -> {
                // Referral bonus
                buttonMarginRatio = 0.8415

                tvToolbarTitle.text = getString(R.string.label_transaction_details_title)
                tvTitle.text = getString(R.string.label_referral_bonus_title)
                tvSubTitle.text = getString(R.string.label_referral_bonus_subtitle)
                ivRedeemIcon.setImageResource(R.drawable.ic_giftbox)
                btnRedeemAction.text = getString(R.string.action_referral_bonus)
            }
        }
    }

    /**
     * With thresholds of 1000 and 2500: 1000 or less gives ic_redeem_10, 1001 through 2500 gives
     * ic_redeem_25, and 2501 or more gives ic_redeem_50.
     */
    fun getRedeemIconRes(msrAmount: Int): Int {
        return when {
            msrAmount <= lowAmountThreshold  -> R.drawable.ic_redeem_10
            msrAmount in (lowAmountThreshold + 1)..highAmountThreshold -> R.drawable.ic_redeem_25
            else -> R.drawable.ic_redeem_50
        }
    }

    /**
     * Matching is exact and case-sensitive. Other values only have their first letter capitalized
     * with the default locale, so "voucher" becomes "Voucher".
     */
    fun getRedemptionLabel(redemptionType: String): CharSequence {
        return when (redemptionType) {
            "paypal" -> getString(R.string.label_paypal)
            "default" -> getString(R.string.label_gift_card)
            else -> redemptionType.capitalize(Locale.getDefault())
        }
    }

    /**
     * For type 10, a click does nothing until both invite fields are set. Every other type,
     * including unknown ones, finishes and goes home.
     */
    fun setRedeemButtonListener() {
        btnRedeemAction?.setOnClickListener {
            if (bundleType == 10) {
                val code = inviteCode ?: return@setOnClickListener
                val url = inviteUrl ?: return@setOnClickListener
                (activity as BaseActivity).shareInvite(code, url)
            } else requireActivity().finishAndGoHome()
        }
    }

    /**
     * Declared after the methods, but it is initialized during construction, before any lifecycle
     * method reads it.
     */
    private var buttonMarginRatio = 0.8415

    fun scheduleMarginUpdate() {
        // Posting defers the work until after a layout pass, so measuredHeight is no longer 0. For
        // a height of 1600, the icon margin is 148, the content margin is 350, and the button
        // margin is 1180 for types 7 and 9 or 1346 otherwise.
        llRedeemSuccessNW.post {
            val parentHeight = llRedeemSuccessNW.measuredHeight
            (ivRedeemIcon.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = (parentHeight * topMarginRatio).toInt()
                // Reassigning the params requests a new layout so the changed margin takes effect.
                ivRedeemIcon.layoutParams = this
            }
            (llTextContent.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = (parentHeight * contentMarginRatio).toInt()
                llTextContent.layoutParams = this
            }
            (btnRedeemAction.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = (parentHeight * buttonMarginRatio).toInt()
                btnRedeemAction.layoutParams = this
            }
        }
    }

    fun applyThemeColors(views: List<View>) {
        // Color.parseColor throws IllegalArgumentException if the community's primary string
        // cannot be parsed.
        val primary = Color.parseColor((activity as BaseActivity).getOnboardingCommunity().colorProperties.primary)
        for (view in views) {
            // Views are styled by matching their id, so a view with any other id is left
            // unchanged.
            when (view.id) {
                R.id.tvTitle -> (view as? TextView)?.setTextColor(primary)
                R.id.btnRedeemAction -> {
                    val drawable = DrawableBuilder()
                        .rectangle()
                        .cornerRadius(dpToPx(2, activity as BaseActivity))
                        .solidColor(primary)
                        .ripple()
                        .strokeColor(ColorUtils2.blend(primary, 0.2))
                        .build()
                    view.background = drawable
                }
            }
        }
    }

    /**
     * Reads the type again from the arguments instead of using bundleType, so it does not depend
     * on loadArguments having run. It returns null for missing arguments or any type other than 7,
     * 9 or 10.
     */
    override fun getScreenName(): String? {
        var screenName: String? = null
        arguments?.let { bundle ->
            when (bundle.getInt("EXTRA_ARGUMENTS_BUNDLE_TYPE")){
                7 -> {
                    screenName = "REDEEM_GIFT_CARD_SUCCESS"
                }

                9 -> {
                    // Produces "TRANSACTION_DETAILS_REDEEM". Type 10 produces
                    // "TRANSACTION_DETAILS_REFERRAL".
                    screenName = String.format("TRANSACTION_DETAILS_%1\$s", "REDEEM")
                }

                10 -> {
                    screenName = String.format("TRANSACTION_DETAILS_%1\$s", "REFERRAL")
                }
            }

        }


        return screenName
    }

    /**
     * Both limits are inclusive upper bounds of their icon bands in getRedeemIconRes.
     */
    private val lowAmountThreshold : Int = 1000
    private val highAmountThreshold : Int = 2500
}

/*
 * Hosts the points-redemption flow in a single container, first showing a gift card screen and
 * then a success screen. On a fresh start onCreate adds the gift card fragment, built from a
 * Balance passed in the launching intent. showRedeemSuccess then replaces it with the success
 * fragment, carrying the redeem request and playing slide animations for the swap. Back presses
 * inspect the topmost fragment to decide whether to report RESULT_OK before closing.
 */
package com.melleto.contributor.ui.feature.home.wallet.redeem

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.replaceFragment
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card.RedeemGiftCardFragment
import com.melleto.contributor.ui.feature.home.wallet.redeem.success.RedeemSuccessFragment

class RedeemPointsActivity : BaseActivity() {
    private val self = this@RedeemPointsActivity

    override fun getHostContext(): RedeemPointsActivity = self

    override fun getContainerResId(): Int = R.id.flRedeemPointsContainer

    override fun getLayoutResId(): Int = R.layout.activity_redeem_points

    override fun getScreenName(): String? {
        return null
    }

    /**
     * Assigned only by the show methods, so reading either before its method has run throws.
     */
    lateinit var redeemGiftCardFragment: RedeemGiftCardFragment
    lateinit var redeemSuccessFragment: RedeemSuccessFragment
    override fun onBackPressed() {
        val list: List<Fragment> = supportFragmentManager.fragments
        // last() needs at least one attached fragment.
        val top = list.last()
        if (top.tag == RedeemSuccessFragment::class.java.simpleName) {
            setResult(RESULT_OK)
            finish()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragments, so adding again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            showRedeemGiftCard()
        }
    }

    fun showRedeemGiftCard() {
        if (intent != null && intent.extras != null) {
            val wallet = intent.extras!!.getParcelable<Balance>("EXTRA_ARGUMENTS_WALLET")
            // Without a Balance extra nothing is added and the container stays empty.
            if (wallet != null) {
                val data = bundleOf("EXTRA_ARGUMENTS_WALLET" to wallet)
                redeemGiftCardFragment = RedeemGiftCardFragment::class.java.newInstance()
                redeemGiftCardFragment.arguments = data
                addFragment(
                    redeemGiftCardFragment,
                    RedeemGiftCardFragment::class.java.simpleName,
                    R.id.flRedeemPointsContainer
                )
            }
        }
    }

    fun showRedeemSuccess(fromFragment: Fragment, redeemGiftCardRequest: RedeemGiftCardRequest) {
        val data = bundleOf("EXTRA_ARGUMENTS_BUNDLE_TYPE" to 7,
            "EXTRA_ARGUMENTS_DATA" to redeemGiftCardRequest)
        redeemSuccessFragment = RedeemSuccessFragment::class.java.newInstance()
        redeemSuccessFragment.arguments = data
        // The tag starts with the caller's class name, so a call from RedeemGiftCardFragment gives
        // RedeemGiftCardFragment_RedeemSuccessFragment_TAG.
        replaceFragment(
            redeemSuccessFragment,
            "${fromFragment::class.java.simpleName}_${RedeemSuccessFragment::class.java.simpleName}_TAG",
            R.id.flRedeemPointsContainer,
            enterAnim = R.anim.in_from_right, exitAnim = R.anim.out_to_left,
            popEnterAnim = R.anim.in_from_left, popExitAnim = R.anim.out_to_right, secondaryFragment = true
        )
    }
}

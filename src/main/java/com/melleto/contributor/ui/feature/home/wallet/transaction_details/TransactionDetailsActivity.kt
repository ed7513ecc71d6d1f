/*
 * Hosts the wallet transaction screens in one container and decides on first creation which
 * fragment to add, based on the launching intent. A notification launch supplies the id as a
 * string, and it becomes a "transaction" request for the details fragment. Any other launch is
 * routed by an integer bundle type to either the details fragment or the redeem-success fragment.
 * Back presses go through navigateBack, which checks the tag of the top fragment so that leaving a
 * root details screen opens the home screen instead of closing the app.
 */
package com.melleto.contributor.ui.feature.home.wallet.transaction_details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.ext.homeIntentConfig
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.getExtraOrNull
import com.melleto.contributor.ext.whenPresent
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.wallet.redeem.success.RedeemSuccessFragment

class TransactionDetailsActivity: BaseActivity() {

    override fun getHostContext(): Context = this

    override fun getLayoutResId(): Int =
        R.layout.activity_transaction_actions

    override fun getContainerResId(): Int =
        R.id.flTransactionContainer

    override fun onBackPressed() {
        navigateBack()
    }

    override fun getScreenName(): String? =
        null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on first creation: after recreation the fragment manager restores the
        // fragments itself, and handling the intent again would stack a second copy.
        if (savedInstanceState == null) handleIntent()
    }

    private fun handleIntent() {
        val isOpenedFromNotification = intent.getBooleanExtra("EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION", false)

        if (isOpenedFromNotification) {
            // The id arrives as a string, so a missing or non-numeric value becomes null and no
            // fragment is added, leaving the container empty.
            val transactionId = intent.getStringExtra("EXTRA_ARGUMENTS_ID")?.toIntOrNull()

            if (transactionId != null) {
                showTransactionDetails(TransactionDetailRequest("transaction", transactionId))
            }
        } else if (!isOpenedFromNotification) {
            dispatchBundleType()
        }
    }

    private fun navigateBack() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            // The tag compared here is the simple class name that showTransactionDetails passes to
            // addFragment, so the two must stay in step.
            when (fragments.last().tag) {
                TransactionDetailsFragment::class.java.simpleName -> {
                    // Nothing below this screen in the task: open the home screen in a fresh task
                    if (isTaskRoot) {
                        val intent = Intent(this, HomeActivity::class.java).apply {
                            homeIntentConfig()
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }

                        startActivity(intent)
                        return
                    }
                }
            }
        }
        // Any other top fragment, an empty back stack, or a details screen with something below it
        // in the task gets the default back behaviour.
        super.onBackPressed()
    }

    private fun dispatchBundleType() {
        // A missing extra reads as -1, which matches no branch, so nothing is shown.
        val bundleType = intent.getIntExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", -1)

        when (bundleType) {
            8 -> {
                intent.getExtraOrNull<TransactionDetailRequest>("EXTRA_ARGUMENTS_DATA").whenPresent {
                    // whenPresent only guards presence; the request is then read again with its
                    // concrete type before being shown.
                    val extra = intent.getParcelableExtra<TransactionDetailRequest>("EXTRA_ARGUMENTS_DATA")

                    if (extra != null) {
                        showTransactionDetails(extra)
                    }
                }
            }
            // Types 9 and 10 share a path, and showRedeemSuccessFragment forwards the type in the
            // fragment arguments.
            9,
            10 -> {
                intent.getExtraOrNull<Parcelable>("EXTRA_ARGUMENTS_DATA").whenPresent {
                    showRedeemSuccessFragment()
                }
            }
        }
    }

    private fun showRedeemSuccessFragment() {
        val bundle = bundleOf(
            "EXTRA_ARGUMENTS_DATA" to intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA")!!,
            "EXTRA_ARGUMENTS_BUNDLE_TYPE" to intent.getIntExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", -1)
        )

        addFragment(RedeemSuccessFragment().apply { arguments = bundle }, RedeemSuccessFragment::class.java.simpleName, R.id.flTransactionContainer)
    }

    private fun showTransactionDetails(transactionDetailsRequest: TransactionDetailRequest) {
        val bundle = Bundle().apply {
            putParcelable("EXTRA_ARGUMENTS_DATA", transactionDetailsRequest)
        }

        addFragment(TransactionDetailsFragment().apply { arguments = bundle }, TransactionDetailsFragment::class.java.simpleName, R.id.flTransactionContainer)
    }


}

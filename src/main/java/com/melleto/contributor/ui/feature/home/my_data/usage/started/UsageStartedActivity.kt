/*
 * Shows one of two screens in a single container, chosen by the EXTRA_ARGUMENTS_BUNDLE_TYPE string
 * read in onCreate, and reports the outcome to the activity that started it. Every result intent
 * built here echoes the Parcelable received under EXTRA_ARGUMENTS_DATA, so the caller can match
 * the outcome to its offer. Results are set through finishWithResult, through
 * onUsageCollectionToggled, or by forwarding a child activity's result in onActivityResult.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.started

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.ext.showFragment
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.details.UsageCollectionDetailsFragment
import com.quavatix.usagemonitor.android.UMSDK

class UsageStartedActivity : BaseActivity() {

    /**
     * Uses 207 for success and 208 for failure, and both carry the same offer data that came in.
     * If the launching intent had no such extra, the value is null.
     */
    fun finishWithResult(offerStartedSuccessfully: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("EXTRA_ARGUMENTS_DATA", intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"))
        if (offerStartedSuccessfully) {
            setResult(207, resultIntent)
        } else {
            setResult(208, resultIntent)
        }
        finish()
    }

    override fun getContainerResId(): Int {
        return R.id.flUsageStartedContainer
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_data_usage_started
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun getHostContext(): Context = this

    /**
     * Only request 103 returning 206 is forwarded. Any other combination leaves this screen open
     * with no result set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the result on to the caller together with the offer data
        if (requestCode == 103 && resultCode == 206) {
            val resultIntent = Intent()
            resultIntent.putExtra("EXTRA_ARGUMENTS_DATA", intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA"))
            setResult(resultCode, resultIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routing is not skipped when savedInstanceState is non-null, so it runs again after
        // recreation.
        routeByBundleType()
    }

    fun showJobsDetailsFragment() {
        val detailsFragment = UsageCollectionDetailsFragment()
        showFragment(detailsFragment, UsageCollectionDetailsFragment::class.java.simpleName, getContainerResId())
    }

    fun showUsageOfferFragment() {
        // The !! throws NullPointerException when the extra is absent, so the offer type requires
        // EXTRA_ARGUMENTS_DATA.
        val offerDetails = intent.getParcelableExtra<Parcelable>("EXTRA_ARGUMENTS_DATA")!!
        val startUsageCollectionFragment = StartUsageCollectionFragment().apply {
            arguments = bundleOf("EXTRA_ARGUMENTS_DATA" to offerDetails)
        }
        showFragment(startUsageCollectionFragment, startUsageCollectionFragment.javaClass.simpleName, getContainerResId())
    }

    fun routeByBundleType() {
        if (intent.containsExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
            // If the type is absent or has any other value, no fragment is shown and the container
            // stays empty.
            when (intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")) {
                "USAGE_COLLECTION_OFFER" -> showUsageOfferFragment()
                "ONGOING_JOBS_DETAILS" -> showJobsDetailsFragment()
            }
        }
    }

    /**
     * Enabling closes without setting a result, so the caller sees the default cancelled code.
     * Disabling deactivates the SDK only when it is both activated and registered, then returns
     * 205.
     */
    fun onUsageCollectionToggled(usageCollectionEnabled: Boolean) {
        if (usageCollectionEnabled) {
            finish()
        } else {
            if (UMSDK.isSDKActivated() && UMSDK.isUserRegistered()) {
                UMSDK.deactivateSDK()
            }
            setResult(205)
            finish()
        }
    }
}

/*
 * Handles debounced clicks for the two buttons on the steps screen. When the host
 * UsageSetupActivity was opened with bundle type OFFER_RESPONSE, completing setup launches
 * UsageStartedActivity in offer mode and passes the offer along. Otherwise the host shows its
 * completed step. The opt-out link behaves like a back press.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.steps

import android.content.Intent
import android.view.View
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.UsageSetupActivity
import com.melleto.contributor.ui.feature.home.my_data.usage.started.UsageStartedActivity

class OfferButtonClickListener(private val fragment: DataUsageStepsFragment) : DebouncedClickListener() {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSetupCompleted -> {
                // This is null when the host is not a UsageSetupActivity or the extra is missing.
                // The else branch then does nothing, because the same cast yields null again.
                val bundleType = (fragment.activity as? UsageSetupActivity)?.intent?.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE")
                // Setup opened from an offer: go on to start usage collection for it
                if (bundleType == "OFFER_RESPONSE") {
                    (fragment.activity as? UsageSetupActivity)?.let {
                        val intent = Intent(it, UsageStartedActivity::class.java)
                        intent.putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "USAGE_COLLECTION_OFFER")
                        // The offer is typed as OfferResponse here, and UsageStartedActivity
                        // echoes it back in every result it sets.
                        val offerResponse: OfferResponse? = it.intent?.getParcelableExtra("EXTRA_ARGUMENTS_DATA")
                        intent.putExtra("EXTRA_ARGUMENTS_DATA", offerResponse)
                        // The launch goes through the activity, not the fragment, so the result
                        // for request 111 arrives in UsageSetupActivity's onActivityResult.
                        it.startActivityForResult(intent, 111, null)
                    }
                } else {
                    (fragment.activity as? UsageSetupActivity)?.showSetupCompletedStep()
                }
            }
            R.id.tvDataUsageStepsNotInterested -> {
                (fragment.activity as? BaseActivity)?.onBackPressed()
            }
        }
    }
}

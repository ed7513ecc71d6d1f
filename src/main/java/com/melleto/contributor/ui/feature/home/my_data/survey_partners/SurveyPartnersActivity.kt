/*
 * Hosts the survey-partner screens. On a fresh start it reads a screen type and a partner type
 * from the launching intent and adds the matching fragment to its container. Fragments end the
 * flow through finishWithOffer, which returns the offer given at launch together with a result
 * code chosen from the action. After recreation the opening step is skipped, so the fragment the
 * FragmentManager restores is not added a second time.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners

import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.containsExtra
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.connected_apps.ConnectedAppFragment
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.action.SurveyPartnerActionFragment
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.details.SurveyPartnerDetailsFragment

import androidx.fragment.app.Fragment

class SurveyPartnersActivity : BaseActivity() {

    private val activity = this


    /**
     * Returns this activity through the field that holds it.
     */
    override fun getHostContext(): SurveyPartnersActivity {
        return activity
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_survey_partners
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun getContainerResId(): Int {
        return R.id.flSurveyPartner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the first fragment only when there is no saved state.
        if (savedInstanceState == null) readExtrasAndOpen()
    }

    fun readExtrasAndOpen() {
        // Both extras must be present; if either is missing, no fragment is shown.
        if (
        intent.containsExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE") &&
        intent.containsExtra("EXTRA_ARGUMENTS_DATA")
        ) {
            showFragment(
                intent.getStringExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE").toString(),
                intent.getStringExtra("EXTRA_ARGUMENTS_DATA").toString()
            )
        }
    }

    fun finishWithOffer(actionType: String) {
        // Expects the launching intent to hold an OfferResponse under this key, and sends it back
        // unchanged.
        val surveyOffer = intent.extras?.get("EXTRA_ARGUMENTS_CONNECT_EXTERNAL_APP_FEED_OFFER") as OfferResponse
        val intent = Intent().putExtra(
            "EXTRA_ARGUMENTS_DATA",
            surveyOffer)

        // "success" sets result code 210 and "decline" sets 209; any other value sets no result,
        // but the activity still finishes.
        when (actionType) {
            "success" -> setResult(210, intent)
            "decline" -> setResult(209, intent)
        }
        finish()
    }

    fun showFragment(actionType: String, surveyPartnerType: String) {

        // "connect" and "success" share the action fragment. Each fragment gets the same two
        // values as its arguments, and an unknown type yields null, so nothing is added.
        val fragment: Fragment? = when (actionType) {
            "details" -> SurveyPartnerDetailsFragment().apply {
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS_BUNDLE_TYPE" to actionType,
                    "EXTRA_ARGUMENTS_DATA" to surveyPartnerType
                )
            }
            "connect",
            "success" -> SurveyPartnerActionFragment().apply {
                arguments = bundleOf(
                    "EXTRA_ARGUMENTS_BUNDLE_TYPE" to actionType,
                    "EXTRA_ARGUMENTS_DATA" to surveyPartnerType
                )
            }
            else -> null
        }

        fragment?.let {
            addFragment(
                fragment = it,
                tag = "${ConnectedAppFragment::class.java.simpleName}_${it.javaClass.simpleName}",
                containerId = getContainerResId(),
                enterAnim = R.anim.in_from_right,
                exitAnim = R.anim.out_to_left,
                popEnterAnim = R.anim.in_from_left,
                popExitAnim = R.anim.out_to_right
            )
        }
    }

}

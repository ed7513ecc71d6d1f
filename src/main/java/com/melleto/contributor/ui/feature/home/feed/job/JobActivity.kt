/*
 * Routes one job screen: it either shows a JobFragment straight from launch extras, or loads an
 * offer by id and then picks a JobFragment or SurveyPartnersActivity for it. onCreate builds the
 * presenter and, unless a JobFragment was restored, calls loadOfferFromIntent. Notification and
 * story launches go through presenter.loadOffer, and onOfferLoaded routes a loaded offer.
 * onActivityResult turns chosen request and result code pairs from child screens into either a
 * fresh home task or a setResult plus finish. The notification-launch extra is read in three
 * places, and when true it replaces finishing with starting HomeActivity in a new, cleared task.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import android.content.Intent
import android.os.Bundle
import com.melleto.contributor.AppComponent
import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.data.api.request.OfferDetailRequest
import com.melleto.contributor.data.api.request.StartNativeProfileSurveyRequest
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.ext.addFragment
import com.melleto.contributor.ext.homeIntentConfig
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.my_data.survey_partners.SurveyPartnersActivity
import com.melleto.contributor.utils.AppUtils

class JobActivity : BaseActivity(), JobView {

    /**
     * These keys name extras in both this activity's launch intent and the bundles passed to
     * JobFragment, and EXTRA_ARGUMENTS_DATA has the same text value as JobCompletionActivity's
     * key, so result intents built there can be read here with this one.
     */
    companion object {
        const val EXTRA_ARGUMENTS_DATA = "EXTRA_ARGUMENTS_DATA"
        const val EXTRA_ARGUMENTS_BUNDLE_TYPE = "EXTRA_ARGUMENTS_BUNDLE_TYPE"
        const val EXTRA_ARGUMENTS_OFFEER_ID = "EXTRA_ARGUMENTS_OFFEER_ID"
        const val EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION = "EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION"
        const val EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME = "EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME"
        const val EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE = "EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE"
        const val EXTRA_ARGUMENTS_REFERENCE_CATEGORY_SELECTED_COLOR = "EXTRA_ARGUMENTS_REFERENCE_CATEGORY_SELECTED_COLOR"
        const val EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY = "EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY"
    }


    /**
     * Assigned in onCreate before loadOfferFromIntent runs; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: JobPresenter

    override fun showOfferUnavailable() {
        // Navigation waits for the snackbar's onDismissed so the message stays visible first;
        // NEW_TASK with CLEAR_TASK drops this activity and the rest of its task instead of
        // stacking home on top.
        findContainerView()!!.showSnackbar(getString(R.string.message_offer_not_available), color = getOnboardingCommunity().colorProperties.primary, onDismissed = {
            hideLoading()
            val intent = Intent(this, HomeActivity::class.java)
            intent.homeIntentConfig()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent)
        })
    }

    override fun onOfferLoaded(offer: OfferResponse) {
        // Expiry is checked before the URL and partner cases, so an expired offer of any kind ends
        // here, and loading is hidden only when the snackbar is dismissed.
        if (AppUtils.isOfferExpire(offer.expiryDate)){
            showOfferUnavailable()
        }else {
            when {
                // An exact string match; any other URL falls through to the next cases.
                offer.url == "measuresurvey://embedded" -> {
                    val bundle = Bundle()
                    bundle.putString(
                        EXTRA_ARGUMENTS_BUNDLE_TYPE,
                        "EMBEDDED_SURVEY"
                    )
                    bundle.putParcelable(
                        EXTRA_ARGUMENTS_DATA,
                        offer
                    )
                    showJobFragment(bundle)
                }
                // The null check keeps a missing sampleRequestType out of this branch, so it
                // reaches the else case.
                offer.sampleRequestType != null && offer.sampleRequestType in listOf(
                    "setup-precision",
                    "setup-dynata",
                    "setup-kantar",
                    "setup-pollfish"
                ) -> {
                    val intent = Intent(this, SurveyPartnersActivity::class.java)
                    intent.putExtra(
                        EXTRA_ARGUMENTS_BUNDLE_TYPE,
                        "connect"
                    )
                    intent.putExtra(
                        EXTRA_ARGUMENTS_DATA,
                        offer.sampleRequestType?.substring(offer.sampleRequestType!!.indexOf("-") + 1)
                    )
                    intent.putExtra(
                        "EXTRA_ARGUMENTS_CONNECT_EXTERNAL_APP_FEED_OFFER",
                        offer
                    )
                    // Request code 115 is answered in onActivityResult, where result codes 209 and
                    // 210 are passed back to this screen's caller.
                    startActivityForResult(intent, 115, null)
                }
                else -> {
                    val bundle = Bundle()
                    bundle.putString(
                        EXTRA_ARGUMENTS_BUNDLE_TYPE,
                        "OFFER_RESPONSE"
                    )
                    bundle.putParcelable(
                        EXTRA_ARGUMENTS_DATA,
                        offer
                    )
                    showJobFragment(bundle)
                }
            }
            // Runs after all three branches, including right after SurveyPartnersActivity is
            // started.
            hideLoading()
        }
    }

    override fun getHostContext(): JobActivity {
        return this
    }

    override fun showError(content: String) {
        findContainerView()!!.showSnackbar(content, color = getOnboardingCommunity().colorProperties.primary)
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_job
    }

    override fun getContainerResId(): Int {
        return R.id.jobActivityContainer
    }

    override fun onEmptyState() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are tested in order and the first match wins; any other request and result pair
        // does nothing, and this activity stays open.
        when {
            // A survey flow ended: go home when opened from a notification, else hand the offer back
            (requestCode == 103 && (resultCode == 203 || resultCode == 204)) || (requestCode == 103 && resultCode == 200) || (resultCode == 200 && requestCode == 110) || (requestCode == 111 && (resultCode == 207 || resultCode == 208)) || (requestCode == 115 && (resultCode == 209 || resultCode == 210)) || (requestCode == 117 && resultCode == 206) || (requestCode == 111 && resultCode == 206) -> {
                // Reads this activity's own launch intent, not the returned data.
                val offerFromNotification = intent.getBooleanExtra(EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION, false)

                if (offerFromNotification) {
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.homeIntentConfig()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent)
                } else {
                    // The child must return an OfferResponse under EXTRA_ARGUMENTS_DATA, or the
                    // cast throws; its result code is forwarded unchanged, so 115 answered with
                    // 209 makes this activity finish with 209.
                    finishWithOffer(
                        data?.extras?.get(EXTRA_ARGUMENTS_DATA)!! as OfferResponse,
                        resultCode
                    )
                }
            }
            (requestCode == 106 && resultCode == 201) -> {
                // Passes the StartNativeProfileSurveyRequest on to the caller under the same key
                // and the same code, 201.
                val intentWithOffer = Intent();
                intentWithOffer.putExtra(
                    EXTRA_ARGUMENTS_DATA,
                    data?.extras?.get(EXTRA_ARGUMENTS_DATA)!! as StartNativeProfileSurveyRequest
                )
                setResult(201, intentWithOffer);
                finish()
            }
            (requestCode == 107 && resultCode == 202) -> {
                // Finishes with code 202 and no data intent.
                setResult(202)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = JobPresenterImpl(
            this,
            getScopeContext(),
            AppComponent.provideProfileRepository(this))
        // After recreation the fragment manager restores the JobFragment itself, so loading again
        // would add a second copy; only this tag is checked.
        if (supportFragmentManager.findFragmentByTag(JobFragment::class.java.simpleName) == null)
            loadOfferFromIntent()
    }

    /**
     * The simple class name used as the tag is what onCreate and handleBackPress look for.
     */
    fun showJobFragment(jobFragmentBundle: Bundle) {
        val f = JobFragment()
        f.arguments = jobFragmentBundle
        addFragment(
            f,
            JobFragment::class.java.simpleName,
            getContainerResId()
        )
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    /**
     * Precedence is notification flag, then story flag, then bundle type; both flag paths ask the
     * presenter by id, and a missing id extra becomes the fixed text "Default value".
     */
    fun loadOfferFromIntent(){
        val offerFromNotification = intent.getBooleanExtra(EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION, false)

        if (offerFromNotification) {
            presenter.loadOffer(OfferDetailRequest(offerId = intent.getStringExtra(EXTRA_ARGUMENTS_OFFEER_ID)?: "Default value"))
        } else {
            val offerFromStories = intent.getBooleanExtra(EXTRA_ARGUMENTS_OFFER_OPENED_FROM_STORY, false)
            if (offerFromStories) {
                presenter.loadOffer(OfferDetailRequest(offerId = intent.getStringExtra(EXTRA_ARGUMENTS_OFFEER_ID)?: "Default value"))
            } else {
                val type = intent.getStringExtra(EXTRA_ARGUMENTS_BUNDLE_TYPE)
                var fragmentBundle: Bundle? = null
                // A missing or unlisted type leaves fragmentBundle null, so no fragment is shown
                // and nothing is loaded.
                when (type) {
                    "OFFER_RESPONSE",
                    "EMBEDDED_SURVEY" -> {
                        fragmentBundle = Bundle()
                        fragmentBundle.putString(
                            EXTRA_ARGUMENTS_BUNDLE_TYPE,
                            intent.getStringExtra(EXTRA_ARGUMENTS_BUNDLE_TYPE)
                        )
                        // The offer is copied from the launch extras as is and may be null.
                        fragmentBundle.putParcelable(
                            EXTRA_ARGUMENTS_DATA,
                            intent?.extras?.getParcelable<OfferResponse>(EXTRA_ARGUMENTS_DATA)
                        )
                    }
                    "PROFILE_SURVEY",
                    "WP_SURVEY" -> {
                        fragmentBundle = Bundle()
                        fragmentBundle.putString(
                            EXTRA_ARGUMENTS_BUNDLE_TYPE,
                            intent.getStringExtra(EXTRA_ARGUMENTS_BUNDLE_TYPE)
                        )
                        fragmentBundle.putString(
                            EXTRA_ARGUMENTS_REFERENCE_CATEGORY_SELECTED_COLOR,
                            intent?.getStringExtra(
                                EXTRA_ARGUMENTS_REFERENCE_CATEGORY_SELECTED_COLOR
                            )
                        )
                        // The attribute name is always the fixed "survey_category_ref"; only its
                        // value comes from the launch intent.
                        fragmentBundle.putString(
                            EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME,
                            "survey_category_ref"
                        )
                        fragmentBundle.putString(
                            EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE,
                            intent?.getStringExtra(
                                EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE
                            )
                        )
                    }
                }
                if (fragmentBundle != null)
                    showJobFragment(fragmentBundle)
            }
        }
    }

    fun handleBackPress() {
        // Only the most recently added fragment is compared, so any other fragment on top gets the
        // default back behaviour.
        if (supportFragmentManager.fragments.isEmpty() ||
            supportFragmentManager.fragments.last().tag != JobFragment::class.java.simpleName
        ) {
            super.onBackPressed()
        } else {
            val offerFromNotification =
                intent.getBooleanExtra(EXTRA_ARGUMENTS_OFFER_OPENED_FROM_NOTIFICATION, false)

            // Starting home with CLEAR_TASK removes this activity without an explicit finish call.
            if (offerFromNotification) {
                val intent = Intent(
                    this,
                    HomeActivity::class.java
                )
                intent.homeIntentConfig()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * The result code is whatever the child returned, so callers see the same code the survey flow
     * ended with.
     */
    private fun finishWithOffer(offerResponse: OfferResponse, resSurveyType: Int) {
        val intentWithOffer = Intent();
        intentWithOffer.putExtra(EXTRA_ARGUMENTS_DATA, offerResponse)
        setResult(resSurveyType, intentWithOffer);
        finish()
    }
}

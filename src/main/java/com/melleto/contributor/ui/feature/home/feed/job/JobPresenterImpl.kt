/*
 * Every start path resolves the current offer, may first report progress to the server with the
 * loader shown, and only then opens the survey. startThen posts the started callback when the
 * offer has one. openSurvey builds the SurveyActivity intent from fixed extras plus a bundle type,
 * reference value and type, and launches it for a result on the host activity. Network calls run
 * in a scope on the injected context, and any Error is shown through errorText.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import android.content.Intent
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.JobRequest
import com.melleto.contributor.data.api.request.OfferDetailRequest
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Loads an offer and starts it: a web survey opens in the web view (request 103), a native
 * survey in SurveyActivity (103 offers, 110 embedded, 106 profile, 107 WP surveys). A decline
 * returns 102 with the offer.
 */
class JobPresenterImpl(
    private val view: JobView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : JobPresenter {

    private val scope = CoroutineScope(coroutineContext)
    /**
     * Set only by a successful loadOffer. Once set, it wins over the intent extra for all later
     * calls.
     */
    private var loadedOffer: OfferResponse? = null

    /** The offer on screen: the one loaded by id, else the one the screen was started with. */
    private val offer: OfferResponse?
        get() = loadedOffer ?: view.getHostContext().intent.getParcelableExtra("EXTRA_ARGUMENTS_DATA")

    /**
     * Holds -1 when no user_id is stored; the value is sent as is in the started callback.
     */
    private val userId: Int
        get() = AppPreferences.getSharedPreferences().getInt("user_id", -1)

    override fun loadOffer(offerDetailRequest: OfferDetailRequest) {
        view.showLoading()
        scope.launch {
            when (val result = repository.getOfferDetails(120, offerDetailRequest)) {
                is Result.Success -> {
                    // The cast throws if the payload is not an OfferResponse. Only the error and
                    // fallback branches hide the loader here, while success hands the offer to
                    // onOfferLoaded.
                    loadedOffer = result.data.responseData as OfferResponse
                    view.onOfferLoaded(loadedOffer!!)
                }
                is Result.Error -> {
                    view.hideLoading()
                    // A 404 from the server shows the offer as unavailable, and every other error
                    // shows its errorText.
                    if ((result.exception as? RemoteDataSourceException)?.code == 404) view.showOfferUnavailable()
                    else view.showError(result.exception.errorText())
                }
                else -> view.hideLoading()
            }
        }
    }

    /** An outside survey: the started callback, then the survey page in the web view. */
    override fun startOfferSurvey(sampleRequestType: String) {
        // With no current offer, the call returns without any feedback.
        val offer = offer ?: return
        // Opens nothing when no JobFragment is attached under its class-name tag. offer.url must
        // be non-null here, or the !! throws.
        startThen(offer) {
            (view.getHostContext().supportFragmentManager
                .findFragmentByTag(JobFragment::class.java.simpleName) as? JobFragment)
                ?.openEarningsHistoryWith(offer.title.orEmpty(), offer.url!!)
        }
    }

    /** A native survey of an offer: workshop surveys by their url, "profile" ones by category. */
    override fun startPreScreener(sampleRequestType: String) {
        val offer = offer ?: return
        startThen(offer) {
            // sampleRequestType picks the reference: "profile" uses the survey id extracted from
            // the offer, and anything else uses the offer url, both with request code 103.
            if (sampleRequestType == "profile") {
                openSurvey("OFFER_RESPONSE", AppUtils.extractProfileSurveyIdFromEmbeddedOffer(offer).toString(), "PROFILE_SURVEY", offer, 103)
            } else {
                openSurvey("OFFER_RESPONSE", offer.url.toString(), "WORKSHOP_SURVEY", offer, 103)
            }
        }
    }

    override fun startEmbeddedSurvey(offerId: Int, surveyId: String) {
        view.showLoading()
        scope.launch {
            // The offer is marked as started (tagged 121) before the survey opens, and on Error
            // nothing opens. The survey gets surveyId as its reference and whatever offer is
            // current, which may be null.
            val result = repository.performMarkOffersAsStarted(121, UpdateOffers(listOf(offerId)))
            view.hideLoading()
            if (result is Result.Error) view.showError(result.exception.errorText())
            else openSurvey("EMBEDDED_SURVEY", surveyId, "PROFILE_SURVEY", offer, 110)
        }
    }

    override fun startProfileSurvey(surveyType: String) {
        val host = view.getHostContext()
        // Makes no network call. The reference value comes from the host intent, and the request
        // code is 107 for "WP_SURVEY" and 106 for any other type.
        openSurvey(
            surveyType,
            host.intent.getStringExtra(JobActivity.EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE).toString(),
            "PROFILE_SURVEY",
            null,
            if (surveyType == "WP_SURVEY") 107 else 106
        )
    }

    override fun declineOffer(offers: UpdateOffers) {
        view.showLoading()
        scope.launch {
            val result = repository.declineOffers(122, offers)
            view.hideLoading()
            if (result is Result.Error) {
                view.showError(result.exception.errorText())
            } else {
                view.getHostContext().run {
                    // On success the activity returns 102 with the current offer and finishes.
                    // That offer may be the one loaded by id rather than the one the screen was
                    // started with.
                    setResult(102, Intent().putExtra(JobActivity.EXTRA_ARGUMENTS_DATA, offer))
                    finish()
                }
            }
        }
    }

    private fun startThen(offer: OfferResponse, open: () -> Unit) {
        // Without a startedCallbackUrl, the survey opens at once with no loader or request.
        // Otherwise it opens only after the callback request (tagged 123) returns a non-Error
        // result.
        val startedUrl = offer.startedCallbackUrl ?: return open()
        view.showLoading()
        scope.launch {
            val result = repository.startedJobOffers(
                123,
                JobCallbackWrapper(startedUrl, JobRequest(offer.sampleRequestId, userId))
            )
            view.hideLoading()
            if (result is Result.Error) view.showError(result.exception.errorText()) else open()
        }
    }

    private fun openSurvey(bundleType: String, referenceValue: String, referenceType: String, offer: OfferResponse?, requestCode: Int) {
        val host = view.getHostContext()
        // The activity is addressed by a class-name string, so renaming or moving SurveyActivity
        // breaks this without a compile error.
        val intent = Intent().setClassName(host, "com.melleto.contributor.ui.feature.home.survey.SurveyActivity").apply {
            putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", bundleType)
            putExtra("EXTRA_ARGUMENTS_SURVEY_ACTION", "START")
            // The attribute name is always survey_category_ref. Callers vary only the bundle type,
            // reference value and type, offer and request code.
            putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_NAME", "survey_category_ref")
            putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE", referenceValue)
            putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_TYPE", referenceType)
            putExtra("EXTRA_ARGUMENTS_SURVEY_SHOW_PAGE_TITLE", true)
            putExtra("EXTRA_ARGUMENTS_DATA", offer)
        }
        // The result comes back to the host activity's onActivityResult under requestCode.
        host.startActivityForResult(intent, requestCode)
    }
}

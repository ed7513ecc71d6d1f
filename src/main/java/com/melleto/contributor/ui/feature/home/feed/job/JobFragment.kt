/*
 * Shows a job offer and lets the user start or decline it, using the offer and a source kind
 * passed in the fragment arguments. onViewCreated reads both values, takes the presenter from the
 * host JobActivity and attaches one shared debounced listener to both buttons. Starting a job is
 * routed by source kind, and for offer responses also by offer type, to one of several presenter
 * calls. Declining sends the offer id only when the network check passes; otherwise it shows an
 * offline snackbar tinted with the theme colour.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.ext.withNetwork
import com.melleto.contributor.ext.launchActivityForResult
import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.webview.WebViewActivity
import com.melleto.contributor.utils.AppUtils
import javax.inject.Inject
import logging.Logger

class JobFragment : Fragment(R.layout.fragment_job) {

  companion object {
    const val EXTRA_ARGUMENTS_THEME_COLOR = "EXTRA_ARGUMENTS_THEME_COLOR"
  }

  @Inject
  lateinit var presenter: JobPresenter

  private var offer: OfferResponse? = null

  // One of "OFFER_RESPONSE", "EMBEDDED_SURVEY", "PROFILE_SURVEY" or "WP_SURVEY"
  private var offerSource: String? = null

  /**
   * Throws if the fragment has no arguments; if the key is absent, Bundle.getInt gives 0.
   */
  private val themeColor: Int by lazy { requireArguments().getInt(EXTRA_ARGUMENTS_THEME_COLOR) }

  private val clickListener by lazy {
    object : DebouncedClickListener() {

      fun startOfferResponse() {
        // Type 20 opens the offer survey only when both url and sampleRequestType are non-null;
        // type 10 needs only sampleRequestType. Any other type, or a null offer, does nothing.
        when (offer?.offerType) {
          20 -> offer?.let {
            if (it.url != null) {
              offer?.sampleRequestType?.let { sampleRequestType -> openOfferSurvey(sampleRequestType) }
            }
          }
          10 -> offer?.sampleRequestType?.let { openPreScreener(it) }
        }
      }

      fun startJob() {
        when (offerSource) {
          "OFFER_RESPONSE" -> startOfferResponse()
          "EMBEDDED_SURVEY" -> {
            // Throws if offer is null; returns without action when no survey id can be extracted.
            val surveyId = AppUtils.extractProfileSurveyIdFromEmbeddedOffer(offer!!) ?: return
            // isBlank already covers the empty case, so only ids with visible characters start a
            // survey.
            if (!(surveyId.isEmpty() or surveyId.isBlank())) {
              presenter.startEmbeddedSurvey(offer!!.id, surveyId)
            }
          }
          "PROFILE_SURVEY", "WP_SURVEY" -> presenter.startProfileSurvey(offerSource!!)
        }
      }

      override fun onClick(v: View) {
        when (v.id) {
          R.id.btnJobStartJob -> startJob()
          R.id.tvJobDeclineOffer -> {
            // Throws if offer is null, before any network check.
            val offers = UpdateOffers(listOf(offer?.id!!))
            withNetwork(
              { presenter.declineOffer(offers) },
              {
                view?.showSnackbar(
                  getString(R.string.message_offline_network),
                  color = String.format("#%08X", getThemeColor())
                )
              }
            )
          }
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    offer = arguments?.getParcelable("EXTRA_ARGUMENTS_DATA")
    offerSource = arguments?.getString("EXTRA_ARGUMENTS_BUNDLE_TYPE")
    // The cast throws if the host is not a JobActivity; clicks use this presenter.
    presenter = (requireActivity() as JobActivity).presenter
    setupClickListeners(view)
  }

  fun setupClickListeners(view: View) {
    view.findViewById<View>(R.id.btnJobStartJob).setOnClickListener(clickListener)
    view.findViewById<View>(R.id.tvJobDeclineOffer).setOnClickListener(clickListener)
  }

  fun setupWebView(webView: WebView) {
    webView.webViewClient = object : WebViewClient() {
      // Let the web view fill its container once the page has loaded
      override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // Assumes the web view's parent is a LinearLayout, otherwise the cast throws.
        val params = webView.layoutParams as LinearLayout.LayoutParams
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        webView.layoutParams = params
      }

      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        Logger.d("Error Received ")
      }
    }
  }

  @JvmName("readThemeColor")
  fun getThemeColor() : Int = themeColor

  private fun openOfferSurvey(sampleRequestType: String) {
    presenter.startOfferSurvey(sampleRequestType)
  }

  private fun openPreScreener(sampleRequestType: String) {
    presenter.startPreScreener(sampleRequestType)
  }

  fun openEarningsHistoryWith(
    title: String,
    url: String
  ) {
    launchActivityForResult<WebViewActivity> {
      putExtra("WEBVIEW_TITLE", title)
      putExtra("WEBVIEW_URL", url)
      // The current offer is passed along and may be null.
      putExtra("EXTRA_ARGUMENTS_PAGE_TYPE", 1)
      putExtra("EXTRA_ARGUMENTS_DATA", offer)
    }
  }
}

/*
 * Actions of the job screen: load an offer, start it as an outside, native, embedded or profile
 * survey, or decline it.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import com.melleto.contributor.data.api.request.OfferDetailRequest
import com.melleto.contributor.data.api.request.UpdateOffers

interface JobPresenter {
    fun loadOffer(offerDetailRequest: OfferDetailRequest)
    fun startOfferSurvey(sampleRequestType: String)
    fun startPreScreener(sampleRequestType: String)
    fun startEmbeddedSurvey(offerId: Int, surveyId: String)
    fun startProfileSurvey(surveyType: String)
    fun declineOffer(offers: UpdateOffers)
}

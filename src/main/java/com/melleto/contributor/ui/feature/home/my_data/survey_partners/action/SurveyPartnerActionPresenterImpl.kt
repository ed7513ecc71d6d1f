/*
 * Runs three independent operations on the presenter's scope, each reporting to
 * SurveyPartnerActionView. loadProfileRefs reads the partner's details and parses its profile
 * items. connectSurveyPartner sends the connect request and reports the outcome as a Boolean.
 * updateOffers declines offers and calls onDecline. The constructor initialises the view and binds
 * its click listeners before any of these can be called.
 */
package com.melleto.contributor.ui.feature.home.my_data.survey_partners.action

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.melleto.contributor.data.api.request.ExternalAppConnectWrapperRequest
import com.melleto.contributor.data.api.request.ExternalAppDetailsWrapperRequest
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.response.ExternalSurveyPartnerProfileItem
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Reads the profile items the partner would get (the app's details.profile_items), connects the
 * partner (connected-apps/{type}/connect) and declines the feed offer that led here.
 */
class SurveyPartnerActionPresenterImpl(
    private val view: SurveyPartnerActionView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : SurveyPartnerActionPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.initViews()
        view.bindClickListeners()
    }

    override fun loadProfileRefs(partnerType: String) {
        scope.launch {
            when (val result = repository.getExternalPartnerAppDetails(PARTNER_DETAILS, ExternalAppDetailsWrapperRequest(partnerType))) {
                is Result.Success -> {
                    // details is a JsonElement. A null details gives null here, while asJsonObject
                    // throws IllegalStateException if details holds something other than a JSON
                    // object.
                    val details = (result.data.responseData as ConnectedApps).details?.asJsonObject
                    // A missing details object or a missing profile_items array yields an empty
                    // list, so onProfileRefsLoaded is still called. Each array element is
                    // converted by toProfileItem.
                    val items = details?.getAsJsonArray("profile_items")?.map { it.toProfileItem() }.orEmpty()
                    view.onProfileRefsLoaded(items)
                }
                is Result.Error -> view.showGenericError()
                else -> Unit
            }
        }
    }

    override fun connectSurveyPartner(profileRefs: List<String>, partnerType: String) {
        scope.launch {
            val result = repository.remote.performExternalPartnerConnect(
                PARTNER_CONNECT, ExternalAppConnectWrapperRequest("connect", partnerType)
            )
            // Success alone is not enough: the returned app must also report setupStatus
            // "connected". An error, any other Result case or any other status all report false.
            view.onUpdateResult(result is Result.Success && (result.data.responseData as ConnectedApps).setupStatus == "connected")
        }
    }

    override fun updateOffers(updateOffers: UpdateOffers) {
        scope.launch {
            // Only success reaches onDecline; an error shows the generic error, and any other case
            // does nothing.
            when (repository.declineOffers(DECLINE_OFFERS, updateOffers)) {
                is Result.Success -> view.onDecline()
                is Result.Error -> view.showGenericError()
                else -> Unit
            }
        }
    }

    /**
     * A new Gson instance is made for each element, and fields are mapped onto
     * ExternalSurveyPartnerProfileItem by Gson's default rules.
     */
    private fun JsonElement.toProfileItem() = Gson().fromJson(this, ExternalSurveyPartnerProfileItem::class.java)

    companion object {
        const val PARTNER_DETAILS = 351
        const val PARTNER_CONNECT = 352
        const val DECLINE_OFFERS = 353
    }
}

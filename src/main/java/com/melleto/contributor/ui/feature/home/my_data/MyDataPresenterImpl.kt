/*
 * Each call launches a coroutine in the given context, asks ProfileRepository using one of the
 * request codes below, and hands the result to MyDataView, or an error's errorText to showMessage.
 * The tab is shown only when the categories and the connected apps both succeed. The view calls
 * back into this presenter: after showMyData and after a stat tile refresh, the fragment asks for
 * featured items again through setLanguage. A recorded social tap is reported back through
 * onSocialSetupDone.
 */
package com.melleto.contributor.ui.feature.home.my_data

import com.melleto.contributor.data.api.request.ProfileAttributesRequest
import com.melleto.contributor.data.api.request.SocialAppConnectWrapperRequest
import com.melleto.contributor.data.api.response.ProfileFeaturedItem
import com.melleto.contributor.data.api.response.ProfileFeaturedItems
import com.melleto.contributor.data.entity.AnnotatedDataCategories
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Loads the tab's categories, stat tiles, connected apps and featured profile items.
 */
class MyDataPresenterImpl(
    private val view: MyDataView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : MyDataPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun loadMyData() {
        scope.launch {
            // The two requests run one after the other, not in parallel.
            val categories = repository.getMyDataCategories(MY_DATA_CATEGORIES)
            val connectedApps = repository.getSocialConnectedApps(CONNECTED_APPS)
            when {
                // A categories error wins over a connected-apps error, so only one message is
                // shown. Any other mix of results shows nothing.
                categories is Result.Error -> view.showMessage(categories.exception.errorText())
                connectedApps is Result.Error -> view.showMessage(connectedApps.exception.errorText())
                // The casts throw if responseData is of another type, and list elements that are
                // not ConnectedApps are dropped.
                categories is Result.Success && connectedApps is Result.Success -> view.showMyData(
                    categories.data.responseData as AnnotatedDataCategories,
                    (connectedApps.data.responseData as List<*>).filterIsInstance<ConnectedApps>()
                )
            }
        }
    }

    /**
     * Featured profile items come labelled in the given language.
     */
    override fun setLanguage(language: String) {
        scope.launch {
            when (val result = repository.getProfileAttributes(FEATURED_ITEMS, ProfileAttributesRequest(language))) {
                is Result.Success -> {
                    // Items are sorted by ascending priority, then all their choices are flattened
                    // in that order; the count is of featured items, not of choices. Example:
                    // priorities 2 and 1 with three and one choices give four choices, with the
                    // priority-1 choice first, and a count of 2.
                    val items = (result.data.responseData as List<*>).filterIsInstance<ProfileFeaturedItem>()
                        .sortedBy { it.priority }
                    view.showFeaturedItems(ProfileFeaturedItems(items.flatMap { it.choices }, items.size))
                }
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    /**
     * Reads the stat tiles again after a profile survey, for the tile of the given progress type.
     */
    override fun trackProgress(progressType: String) {
        scope.launch {
            // Makes the same request as loadMyData but passes only the stat tiles on.
            when (val result = repository.getMyDataCategories(MY_DATA_CATEGORIES)) {
                is Result.Success -> view.showProgress(progressType, (result.data.responseData as AnnotatedDataCategories).staticTiles)
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    /**
     * Once the ad-clicked flag is set on the backend the tab is read again, so the ad is gone.
     */
    override fun setFlagEnabled(enabled: Boolean) {
        // false does nothing.
        if (enabled) loadMyData()
    }

    /**
     * Records the user's tap on the app's prompt (connected-apps/{type}/ad/clicked) before its setup.
     */
    override fun setupSocial(type: String) {
        scope.launch {
            // The request body is Unit together with the app type.
            when (val result = repository.performSocialAdClick(SOCIAL_AD_CLICK, SocialAppConnectWrapperRequest(Unit, type))) {
                is Result.Success -> view.onSocialSetupDone()
                is Result.Error -> view.showMessage(result.exception.errorText())
                else -> Unit
            }
        }
    }

    /**
     * Request codes passed as the first argument of each repository call; each call in this
     * presenter uses its own.
     */
    companion object {
        const val MY_DATA_CATEGORIES = 301
        const val CONNECTED_APPS = 302
        const val FEATURED_ITEMS = 303
        const val SOCIAL_AD_CLICK = 304
    }
}

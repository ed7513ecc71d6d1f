/*
 * Drives the welcome card. start reads the user from the profile repository and validateLocation
 * asks it to validate the location; both hand the user they get to showUser. showUser stores that
 * user locally, carrying over the stored id and tokens, then either opens the feed or shows which
 * steps are still open. Repository errors go to onError, which treats network failures apart from
 * other failures. The constructor calls initCommunity and bindClickListeners, so the view must be
 * ready for them when the presenter is built.
 */
package com.melleto.contributor.ui.feature.home.feed.welcome_page

import com.melleto.contributor.data.api.response.ValidateUserAttributeResponse
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.UserWelcomeCardArgs
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * The welcome card's steps (phone, basic profile, location) from the user's settings, and the
 * location validation. Once every step is done the feed list replaces the card.
 */
class WelcomePresenterImpl(
    private val view: WelcomeView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : WelcomePresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.initCommunity()
        view.bindClickListeners()
    }

    override fun start() {
        scope.launch {
            view.showLoader()
            // A success whose responseData is not a User shows nothing, and the loader is still
            // hidden afterwards.
            when (val result = profileRepository.getWalletDetails(160)) {
                is Result.Success -> (result.data.responseData as? User)?.let { showUser(it) }
                is Result.Error -> onError(result.exception)
                else -> Unit
            }
            // Runs only after showUser has finished, since showUser suspends for the database
            // write.
            view.hideLoader()
        }
    }

    override fun validateLocation() {
        scope.launch {
            view.setLocationLoading(true)
            val result = profileRepository.performValidationRequest(161)
            // The loading state is cleared before the result is looked at, so it ends on success
            // and on error alike.
            view.setLocationLoading(false)
            when (result) {
                is Result.Success -> {
                    // A success carrying another response type returns here without calling
                    // onLocationValidated.
                    val response = result.data.responseData as? ValidateUserAttributeResponse ?: return@launch
                    view.onLocationValidated(response.validationResult)
                    showUser(response.user)
                }
                is Result.Error -> {
                    view.onLocationValidated(false)
                    onError(result.exception)
                }
                else -> Unit
            }
        }
    }

    private suspend fun showUser(user: User) {
        withContext(Dispatchers.IO) {
            val stored: User? = profileRepository.database.getUserDao().getLoggedInUser()
            // The answer's id wins and the stored id only fills a null. Tokens always come from
            // the stored row, so they are null when no user is stored.
            user.id = user.id ?: stored?.id
            user.access = stored?.access
            user.refresh = stored?.refresh
            profileRepository.database.getUserDao().saveUser(user)
        }
        // Each flag must be exactly true, and null counts as not done. Example: phone true, demos
        // null and location true shows the card with basic demos false.
        if (user.hasValidatedPhoneNumber == true && user.hasFilledBasicDemos == true && user.hasValidatedLocation == true) {
            view.showUserFeeds()
        } else {
            view.showValidationState(
                UserWelcomeCardArgs(
                    user.selectedCommunitySlug ?: AppUtils.defaultCommunity.slug,
                    user.hasFilledBasicDemos == true,
                    user.hasValidatedLocation == true,
                    user.locationValidationError,
                    user.hasValidatedPhoneNumber == true,
                    user.phoneNumberValidationError,
                    user.validationRewardMSr
                )
            )
        }
    }

    private fun onError(exception: Exception) {
        // An IOException asks the parent to refresh; any other exception shows the generic welcome
        // error.
        if (exception is IOException) view.onParentRefresh() else view.showMessage(R.string.label_welcome_error)
    }
}

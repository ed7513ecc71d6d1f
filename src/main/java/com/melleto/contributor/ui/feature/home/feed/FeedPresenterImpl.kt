/*
 * Each public call launches a coroutine on the injected context and switches to Dispatchers.IO
 * only for database reads and writes. loadFeedPage fetches the user's settings, saves them merged
 * with the stored tokens, resolves the community slug and then asks the view for the welcome card
 * or the feeds. refreshUserBalance fetches the wallet and writes only the balance into the stored
 * user. Failures of both requests go through handleError, which maps them to a tab switch, a page
 * reload or a snackbar.
 */
package com.melleto.contributor.ui.feature.home.feed

import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.UserWelcomeCardArgs
import com.melleto.contributor.data.entity.WalletBalance
import com.melleto.contributor.data.source.APIErrorBase
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.utils.AppUtils
import com.melleto.contributor.utils.NotificationAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Chooses the feed tab's page from the user's settings: the welcome card while a validation step
 * is open, else the user feeds. The settings and balances read here are stored over the User row,
 * which the home screen observes.
 */
class FeedPresenterImpl(
    private val view: FeedView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository,
    private val communityRepository: CommunityRepository
) : FeedPresenter {

    private val scope = CoroutineScope(coroutineContext)
    /**
     * Set by the first successful settings load, so the fraud message dialog is shown at most once
     * per presenter.
     */
    private var observingUser = false

    init {
        // Runs during construction, so the view receives bindHome before any load call.
        view.bindHome()
    }

    override fun loadFeedPage(pageFlow: NotificationAction) {
        scope.launch {
            view.showLoader()
            when (val result = profileRepository.getWalletDetails(140)) {
                is Result.Success -> {
                    // A success whose payload is not a User changes nothing apart from the loader.
                    val user = result.data.responseData as? User
                    if (user != null) {
                        // The save runs before the community read, both on IO. A missing community
                        // row or slug falls back to AppUtils.defaultCommunity.slug.
                        val slug = withContext(Dispatchers.IO) {
                            saveUser(user)
                            communityRepository.database.getCommunityDAO().getMyCommunity()?.slug
                        } ?: AppUtils.defaultCommunity.slug
                        if (!observingUser) {
                            observingUser = true
                            view.showDialog(user.fraudMessage)
                        }
                        // All three flags must be exactly true, and null counts as not done. For
                        // example, phone true, demos null and location true open the welcome card
                        // with demos passed as false.
                        if (user.hasValidatedPhoneNumber == true && user.hasFilledBasicDemos == true &&
                            user.hasValidatedLocation == true
                        ) {
                            view.showUserFeeds()
                        } else {
                            view.showWelcomeCard(
                                UserWelcomeCardArgs(
                                    slug,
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
                }
                is Result.Error -> handleError(result.exception)
                else -> Unit
            }
            // Reached after every result branch, so the loader is hidden on success, error and
            // other results alike.
            view.hideLoader()
        }
    }

    /**
     * Only refreshes the balance.
     */
    override fun loadUserFeeds(pageFlow: NotificationAction) = refreshUserBalance(pageFlow)

    override fun refreshUserBalance(pageFlow: NotificationAction) {
        scope.launch {
            when (val result = profileRepository.performGetWalletRequest(141)) {
                is Result.Success -> {
                    // A payload other than WalletBalance ends the coroutine without any view call.
                    val balance = result.data.responseData as? WalletBalance ?: return@launch
                    withContext(Dispatchers.IO) {
                        // With no logged-in user, the fetched balance is dropped. Otherwise only
                        // balanceMSR changes before the row is saved back.
                        val user: User? = profileRepository.database.getUserDao().getLoggedInUser()
                        if (user != null) {
                            user.balanceMSR = balance.totalBalanceMSR
                            profileRepository.database.getUserDao().saveUser(user)
                        }
                    }
                }
                is Result.Error -> handleError(result.exception)
                else -> Unit
            }
        }
    }

    /**
     * Keeps the stored tokens: the settings answer carries none.
     */
    private fun saveUser(user: User) {
        // Called on IO. The response's id wins when present, else the stored id is used. Access
        // and refresh always come from the stored row, so with none stored they become null.
        val stored: User? = profileRepository.database.getUserDao().getLoggedInUser()
        user.id = user.id ?: stored?.id
        user.access = stored?.access
        user.refresh = stored?.refresh
        profileRepository.database.getUserDao().saveUser(user)
    }

    private fun handleError(exception: Exception) {
        // Order matters: a 503 must be checked before the general RemoteDataSourceException case.
        // Other remote errors show the API message, then its detail, then an empty string, and
        // show nothing when the error body is not an APIErrorBase.
        when {
            exception is IOException -> view.selectFeedTab()
            exception is RemoteDataSourceException && exception.code == 503 -> view.reloadPage()
            exception is RemoteDataSourceException ->
                (exception.error as? APIErrorBase)?.let { view.showSnackbar2(it.error.message ?: it.detail ?: "") }
            else -> view.showSnackbar2(exception.message ?: "")
        }
    }
}

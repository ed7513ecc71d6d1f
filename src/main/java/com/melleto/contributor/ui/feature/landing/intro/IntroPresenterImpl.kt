package com.melleto.contributor.ui.feature.landing.intro

import android.net.Uri
import com.google.gson.JsonParser
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.OnBoardingAttributes
import com.melleto.contributor.data.entity.OnBoardingTemplate
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppPreferences
import com.melleto.contributor.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import kotlin.coroutines.CoroutineContext

/**
 * Loads the community to onboard into (the stored one, the default on a fresh install, or an
 * invited one from the backend) with its onboarding pages, and picks the next screen from the
 * stored session and flags.
 */
class IntroPresenterImpl(
    private val view: IntroView,
    coroutineContext: CoroutineContext,
    private val communityRepository: CommunityRepository,
    private val authRepository: AuthRepository
) : IntroPresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.bindGetStartedClick()
    }

    override fun startFlow() {
        scope.launch {
            val community = withContext(Dispatchers.IO) { communityRepository.myCommunityOrDefault() }
            view.onCommunityLoaded(community)
            if (community.slug != AppUtils.defaultCommunity.slug) view.onLocalCommunityLoaded(community)
            val launchUrl = AppPreferences.getSharedPreferences().getString("launch_url", "")
            val template = launchUrl?.let { Uri.parse(it).getQueryParameter("onboard_template") } ?: "default"
            loadOnBoarding(template)
            view.onReadyToStart()
        }
    }

    override fun handleInvite(invite: String, inviteType: String) {
        scope.launch {
            // The invite code or join URL names the inviter; the backend answers with the
            // inviter's community.
            val slug = if (inviteType == "COMMUNITY") invite else {
                val url = if (inviteType == "FIREBASE_USER_APP_INVITE") "invite?code=$invite" else invite
                (communityRepository.getURLContentResponse(REQUEST_INVITE_CONTENT, url) as? Result.Success)
                    ?.let { (it.data.responseData as? ResponseBody)?.string() }
                    ?.let { JsonParser.parseString(it).asJsonObject.get("community_slug")?.asString }
            } ?: return@launch view.onFatalErrorResource(R.string.error_invite_not_found)
            when (val result = communityRepository.getCommunityDetails(REQUEST_COMMUNITY_DETAILS, slug)) {
                is Result.Success -> {
                    val community = result.data.responseData as Community
                    withContext(Dispatchers.IO) { communityRepository.saveOnboardingCommunity(community) }
                    view.onCommunityLoaded(community)
                    view.onInvitedCommunityLoaded(community)
                    loadOnBoarding(slug)
                    view.onInviteCommunityReady(community)
                }
                is Result.Error -> view.onFatalError(result.exception.errorText())
                else -> Unit
            }
        }
    }

    /**
     * Decides at once, so the screen can still navigate while it finishes; the community read
     * blocks as BaseActivity's does.
     */
    override fun checkAuthAndRoute(inviteType: String) {
        // Every screen after this one needs a community to onboard into.
        runBlocking(Dispatchers.IO) { communityRepository.myCommunityOrDefault() }
        val preferences = AppPreferences.getSharedPreferences()
        val screen = when {
            !authRepository.isSignedIn() ->
                if (preferences.getBoolean("has_onboarding_completed", false)) "LANDING" else "ON_BOARDING"
            !preferences.getBoolean("has_validated_email", false) -> "EMAIL_VERIFICATION"
            !preferences.getBoolean("has_decided_notifications", false) -> "DECIDE_NOTIFICATIONS"
            else -> "HOME"
        }
        // An app-scheme link routes before startFlow ran: the onboarding pages are loaded first.
        if (screen == "ON_BOARDING" && inviteType == "DEEP_LINK_URL") scope.launch {
            loadOnBoarding("default")
            view.onNavigationRequested(Unit, screen, inviteType)
        } else view.onNavigationRequested(Unit, screen, inviteType)
    }

    private suspend fun loadOnBoarding(onboarding: String) {
        val result = communityRepository.getOnBoardingParameters(REQUEST_ONBOARDING, onboarding)
        if (result is Result.Success) {
            @Suppress("UNCHECKED_CAST")
            val pages = result.data.responseData as List<OnBoardingAttributes>
            // Saved as the pages read them: onboarding_<n> for the nth page, counted from 1.
            pages.forEachIndexed { index, page -> communityRepository.saveImage(page.imageURL, "onboarding_${index + 1}") }
            view.onOnBoardingTemplateLoaded(OnBoardingTemplate(true, pages))
        }
    }

    private companion object {
        const val REQUEST_COMMUNITY_DETAILS = 1
        const val REQUEST_ONBOARDING = 2
        const val REQUEST_INVITE_CONTENT = 3
    }
}

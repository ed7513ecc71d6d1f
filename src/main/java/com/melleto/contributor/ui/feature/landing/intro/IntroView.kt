/*
 * Declares the callbacks the intro screen implements: readiness, session end, retry, navigation
 * carrying an invite type, the loaded communities and onboarding template, and fatal errors.
 */
package com.melleto.contributor.ui.feature.landing.intro

import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.OnBoardingTemplate

/**
 * What IntroPresenter tells the intro screen.
 */
interface IntroView {
    fun onReadyToStart()
    fun onSessionEnd()
    fun bindGetStartedClick()
    fun onRetryRequested()
    fun onNavigationRequested(data: Any, screenName: String, inviteType: String)
    fun onMessageReceived(content: String)
    fun onLocalCommunityLoaded(localNonMeasureCommunity: Community)
    fun onCommunityLoaded(community: Community)
    fun onInviteCommunityReady(community: Community)
    fun onInvitedCommunityLoaded(invitedCommunity: Community)
    fun onOnBoardingTemplateLoaded(onBoardingTemplate: OnBoardingTemplate)
    /**
     * Takes a string resource id; onFatalError below takes text that is already resolved.
     */
    fun onFatalErrorResource(messageResource: Int)
    fun onFatalError(message: String)
}

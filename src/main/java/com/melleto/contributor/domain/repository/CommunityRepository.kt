package com.melleto.contributor.domain.repository

import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.AppInviteRemoteDataSource
import com.melleto.contributor.domain.contract.AppInviteContract
import com.melleto.contributor.utils.AppUtils

/**
 * Communities: their details and onboarding from the backend, and the ones kept in COMMUNITY_SLUG.
 */
class CommunityRepository(
    val remote: AppInviteRemoteDataSource,
    val database: ContributorDatabase
) : AppInviteContract by remote {

    // landing
    /** The community kept for onboarding; on a fresh install the default one, saved as that. */
    fun myCommunityOrDefault(): Community = database.getCommunityDAO().getMyCommunity()
        ?: AppUtils.defaultCommunity.copy(isCurrentForOnBoarding = true).also { database.getCommunityDAO().saveCommunity(it) }

    /** Keeps an invited community as the one to onboard into; the others stay, no longer current. */
    fun saveOnboardingCommunity(community: Community) {
        database.getCommunityDAO().saveCommunity(community)
        database.getCommunityDAO().markCommunityForOnBoarding(community.slug)
        database.getCommunityDAO().markOtherCommunitiesAsNonDefault(community.slug)
    }
}

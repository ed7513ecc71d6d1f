package com.melleto.contributor.domain.repository

import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.AppInviteRemoteDataSource
import com.melleto.contributor.domain.contract.AppInviteContract

/**
 * Communities: their details and onboarding from the backend, and the ones kept in COMMUNITY_SLUG.
 */
class CommunityRepository(
    val remote: AppInviteRemoteDataSource,
    val database: ContributorDatabase
) : AppInviteContract by remote

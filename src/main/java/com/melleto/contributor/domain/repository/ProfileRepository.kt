package com.melleto.contributor.domain.repository

import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.HomeRemoteDataSource
import com.melleto.contributor.domain.contract.HomeDataSource

/**
 * The signed-in user's data: every home endpoint through [remote], and what the app keeps of it
 * in [database].
 */
class ProfileRepository(
    val remote: HomeRemoteDataSource,
    val database: ContributorDatabase
) : HomeDataSource by remote

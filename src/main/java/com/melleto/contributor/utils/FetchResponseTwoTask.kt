/*
 * Suspends to fetch a user profile from the repository for a fixed argument.
 */
package com.melleto.contributor.utils

import com.melleto.contributor.domain.repository.ProfileRepository

suspend fun fetchResponseTwo(repository: ProfileRepository) = repository.getUserProfile(123)

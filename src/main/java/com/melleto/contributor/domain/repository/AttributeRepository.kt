package com.melleto.contributor.domain.repository

/**
 * The user's profile attributes, kept through the profile endpoints.
 */
class AttributeRepository(val profileRepository: ProfileRepository)

package com.melleto.contributor.domain.repository

import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.LandingDataRemoteDataSource
import com.melleto.contributor.domain.contract.LandingDataContract
import com.melleto.contributor.utils.AppPreferences

/**
 * Sign-in, sign-up and account calls, and the signed-in user's session.
 */
class AuthRepository(
    val remote: LandingDataRemoteDataSource,
    val database: ContributorDatabase
) : LandingDataContract by remote {

    /**
     * Keeps the user and its tokens: the row in User, and access, refresh and user_id in the
     * preferences the network layer and the screens read.
     */
    fun saveUser(user: User) {
        database.getUserDao().removeUser()
        database.getUserDao().saveUser(user)
        val preferences = AppPreferences.getSharedPreferences()
        AppPreferences.putValue(preferences, "access", user.access)
        AppPreferences.putValue(preferences, "refresh", user.refresh)
        AppPreferences.putValue(preferences, "user_id", user.id)
    }

    // landing
    /** A stored access token means a signed-in user. */
    fun isSignedIn(): Boolean = !AppPreferences.getSharedPreferences().getString("access", "").isNullOrEmpty()

    /** Keeps the flags that pick the screen after sign-in (e-mail validated, notifications decided). */
    fun saveSessionFlags(user: User) {
        val preferences = AppPreferences.getSharedPreferences()
        user.hasValidatedEmail?.let { AppPreferences.putValue(preferences, "has_validated_email", it) }
        user.hasDecidedNotifications?.let { AppPreferences.putValue(preferences, "has_decided_notifications", it) }
    }

    /** The signed-in user's e-mail, or "" without one. */
    fun loggedInEmail(): String = database.getUserDao().getLoggedInUser()?.email ?: ""
}

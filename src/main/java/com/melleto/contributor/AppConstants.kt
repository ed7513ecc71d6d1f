package com.melleto.contributor

/**
 * App-wide constants.
 */
object AppConstants {
    /**
     * The app versions (version codes) whose profile items the upgrade to 76 sends again.
     */
    val CONTRIBUTOR_FIX_PROFILE_ITEMS_APP_VERSIONS = listOf("73", "74", "75")
}

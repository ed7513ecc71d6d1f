package com.melleto.contributor

/**
 * Fixed values the screens share.
 */
object AppConstants {
    /**
     * App versions whose stored profile items are fixed up once after an upgrade.
     */
    val CONTRIBUTOR_FIX_PROFILE_ITEMS_APP_VERSIONS = listOf("1.52.0.0")
}

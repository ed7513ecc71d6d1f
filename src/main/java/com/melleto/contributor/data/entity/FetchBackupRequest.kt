package com.melleto.contributor.data.entity

/**
 * Names the profile backup to fetch; the tag fills the profile-backup/{TAG} path.
 */
data class FetchBackupRequest(val tag: String)

/*
 * Bundles a community slug with its default and cancelable flags.
 */
package com.melleto.contributor.data.entity

data class CommunitySlugWrapper constructor(
    val isDefault: Boolean,
    val isCancelable: Boolean,
    val slug: String
)

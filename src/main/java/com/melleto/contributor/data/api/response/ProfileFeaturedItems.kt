/*
 * Holds a list of attribute choices alongside a separately supplied total count.
 */
package com.melleto.contributor.data.api.response

data class ProfileFeaturedItems(
    val listItems : List<ProfileAttributeChoice>,
    val totalAttributes : Int
)

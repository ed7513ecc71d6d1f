/*
 * Holds a titled, described group of profile attribute choices with a display limit and a total
 * count.
 */
package com.melleto.contributor.data.entity

import com.melleto.contributor.data.api.response.ProfileAttributeChoice

data class MyAttributes(
    val title :String,
    val description : String,
    val maxAttributesToDisplay : Int,
    val featuredProfileItems : List<ProfileAttributeChoice>,
   val totalAttributes : Int
) : Comparable<MyAttributes>{
    /**
     * Orders by title alone, using case-sensitive String comparison, so "Zeta" sorts before
     * "alpha".
     */
    override fun compareTo(other: MyAttributes) : Int{
        return title.compareTo(other.title)
    }
}

package com.melleto.contributor.ui.feature.home.my_data

/** Told when a profile attribute is tapped. */
interface ProfileAttributeListener {
    fun onProfileAttributeClicked(profileAttribute: String)
}

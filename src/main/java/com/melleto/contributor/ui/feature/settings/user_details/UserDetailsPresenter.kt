/*
 * Contract of the personal-details screen: initial load and saving names.
 */
package com.melleto.contributor.ui.feature.settings.user_details

interface UserDetailsPresenter {
    fun start()
    fun updateProfile(firstName: String, lastName: String)
}

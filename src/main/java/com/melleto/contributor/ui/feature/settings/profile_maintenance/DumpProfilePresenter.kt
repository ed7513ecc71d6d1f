/*
 * Contract the profile-dump screen calls to load the stored profile answers.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance

interface DumpProfilePresenter {
    fun loadProfile()
}

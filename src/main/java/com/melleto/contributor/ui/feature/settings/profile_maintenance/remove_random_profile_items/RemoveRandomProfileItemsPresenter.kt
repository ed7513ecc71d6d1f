/*
 * Contract that starts the removal of random stored profile items.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance.remove_random_profile_items

interface RemoveRandomProfileItemsPresenter {
    fun start()
}

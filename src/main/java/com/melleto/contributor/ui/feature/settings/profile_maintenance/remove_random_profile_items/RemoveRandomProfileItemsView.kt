/*
 * Screen callbacks for random removal; showOngoingOperation takes a string resource id.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance.remove_random_profile_items

interface RemoveRandomProfileItemsView {
    fun onViewReady()
    fun setupListeners()
    fun showOngoingOperation(text: Int)
    fun showItemsRemoved(deletedProfileItems: String)
}

/*
 * A single call to start runs the whole flow. The view is readied and wired, and a "removing"
 * label shows. A coroutine in the injected context then asks the repository to remove random
 * profile items. When that returns, the label switches to the done text and the removed entries
 * are listed, one per line.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance.remove_random_profile_items

import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Removes a random set of the profile answers kept on this device and lists what went.
 */
class RemoveRandomProfileItemsPresenterImpl(
    private val view: RemoveRandomProfileItemsView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : RemoveRandomProfileItemsPresenter {

    private val scope = CoroutineScope(coroutineContext)

    override fun start() {
        view.onViewReady()
        view.setupListeners()
        view.showOngoingOperation(R.string.label_removing_random_profile_items)
        scope.launch {
            val removed = profileRepository.removeRandomProfileItems()
            view.showOngoingOperation(R.string.label_random_profile_items_removed)
            view.showItemsRemoved(removed.joinToString("\n"))
        }
    }
}

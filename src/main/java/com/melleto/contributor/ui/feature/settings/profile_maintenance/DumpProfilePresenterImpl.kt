/*
 * On construction the presenter has the view wire its listeners. loadProfile then launches a
 * coroutine in the scope built from the injected context, reads the stored survey responses from
 * the profile repository and hands the whole list to the view in one call.
 */
package com.melleto.contributor.ui.feature.settings.profile_maintenance

import com.melleto.contributor.domain.repository.AttributeRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Shows the profile answers kept on this device.
 */
class DumpProfilePresenterImpl(
    private val view: DumpProfileView,
    coroutineContext: CoroutineContext,
    private val profileRepository: ProfileRepository,
    private val attributeRepository: AttributeRepository
) : DumpProfilePresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.setupListeners()
    }

    override fun loadProfile() {
        scope.launch {
            view.showSurveyResponses(profileRepository.getProfileSurveyResponses())
        }
    }
}

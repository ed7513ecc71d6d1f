/*
 * Fetches every connected app from the profile repository on the presenter's scope. Only the apps
 * whose group matches reach the view's showSurveyPartners, and a failure shows the generic error
 * string. The constructor already calls setupViews and bindNavigateUp, so the view must be ready
 * to be driven when the presenter is built. List actions go straight back to the view's
 * openConnectedApp.
 */
package com.melleto.contributor.ui.feature.home.my_data.connected_apps

import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Lists the user's connected apps of one group (connected-apps) and opens the one acted on.
 */
class ConnectedAppsPresenterImpl(
    private val view: ConnectedAppsView,
    coroutineContext: CoroutineContext,
    private val repository: ProfileRepository
) : ConnectedAppsPresenter {

    /**
     * All coroutines run in the injected context, so that context decides which thread the view
     * callbacks run on.
     */
    private val scope = CoroutineScope(coroutineContext)

    init {
        view.setupViews()
        view.bindNavigateUp()
    }

    override fun loadConnectedApps(group: String) {
        scope.launch {
            // The group filter runs on the client after the whole list is fetched, and
            // filterIsInstance drops any element that is not a ConnectedApps. Result cases other
            // than Success and Error do nothing.
            when (val result = repository.getSocialConnectedApps(CONNECTED_APPS)) {
                is Result.Success -> view.showSurveyPartners(
                    (result.data.responseData as List<*>).filterIsInstance<ConnectedApps>().filter { it.group == group }
                )
                is Result.Error -> view.showMessage(R.string.error_generic_message)
                else -> Unit
            }
        }
    }

    override fun onAppAction(actionType: String, connectedApp: ConnectedApps) {
        view.openConnectedApp(actionType, connectedApp)
    }

    companion object {
        const val CONNECTED_APPS = 321
    }
}

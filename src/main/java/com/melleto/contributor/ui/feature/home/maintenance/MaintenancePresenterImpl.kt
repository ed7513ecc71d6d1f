/*
 * Sets up the maintenance screen from its constructor. Each checkMaintenanceStatus call then reads
 * the maintenance status through the data source and lets the view decide whether to finish, or
 * passes the error message on.
 */
package com.melleto.contributor.ui.feature.home.maintenance

import com.melleto.contributor.data.api.response.OnGoingMaintenanceResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.contract.MaintenanceDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Asks the backend whether the maintenance is still going on; the screen closes once it is not.
 */
class MaintenancePresenterImpl(
    private val view: MaintenanceView,
    coroutineContext: CoroutineContext,
    private val maintenanceDataSource: MaintenanceDataSource
) : MaintenancePresenter {

    private val scope = CoroutineScope(coroutineContext)

    init {
        view.setupScreen()
        view.bindNavigateUp()
    }

    override fun checkMaintenanceStatus() {
        scope.launch {
            // Relative to the backend's base URL.
            when (val result = maintenanceDataSource.getOnGoingMaintenanceStatus(180, "cb/maintenance")) {
                is Result.Success -> {
                    // A success of another response type returns without telling the view.
                    val response = result.data.responseData as? OnGoingMaintenanceResponse ?: return@launch
                    // Only the exact status "ongoing" passes false; any other value, such as
                    // "ONGOING" or an empty one, passes true.
                    view.finishIfNotUnderMaintenance(response.status != "ongoing")
                }
                is Result.Error -> view.onOperationResult(result.exception.message ?: "")
                else -> Unit
            }
        }
    }
}

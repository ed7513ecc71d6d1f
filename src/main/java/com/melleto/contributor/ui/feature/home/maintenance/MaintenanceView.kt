/*
 * Callbacks MaintenancePresenterImpl makes on the maintenance screen: setup, navigation, the
 * finish decision and error text.
 */
package com.melleto.contributor.ui.feature.home.maintenance

/**
 * What MaintenancePresenter hands back to the maintenance screen.
 */
interface MaintenanceView {
    var presenter: MaintenancePresenter
    fun setupScreen()
    fun bindNavigateUp()
    fun onMaintenanceLifted()
    fun onMaintenanceActive()
    fun finishIfNotUnderMaintenance(currentlyNotUnderMaintenance: Boolean)
    fun onOperationResult(operationResult: String)
    fun showMessage(message: String)
}

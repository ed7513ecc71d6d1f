package com.melleto.contributor.ui.feature.home.maintenance

/**
 * The call the maintenance screen makes.
 */
interface MaintenancePresenter {
    fun checkMaintenanceStatus()
}

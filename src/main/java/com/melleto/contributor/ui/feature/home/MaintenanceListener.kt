package com.melleto.contributor.ui.feature.home

/** Told when the home screen's content should reload (pull to refresh, maintenance over). */
interface MaintenanceListener {
    fun onPullRefresh() {}

    fun onMaintenanceDone() {}

    fun refresh() {
        onPullRefresh()
        onMaintenanceDone()
    }
}

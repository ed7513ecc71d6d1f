package com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission

interface UsagePermissionPresenter {
    /** Records on the backend that the step's permission is granted on the device. */
    fun updateContributorPermissionStatus(usagePermissionStep: String)
}

package com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission

/** One usage collection permission step as its presenter drives it. */
interface UsagePermissionView {
    var presenter: UsagePermissionPresenter
    fun setListeners()
    fun onToolbarUpdate()
    fun onPermissionUpdated(updatedSuccessfully: Boolean)
    fun showLoader()
    fun hideLoader()
    fun showSnackbar(content: String)
}

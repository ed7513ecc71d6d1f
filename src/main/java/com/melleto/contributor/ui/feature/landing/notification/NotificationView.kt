package com.melleto.contributor.ui.feature.landing.notification

/**
 * What NotificationPresenter tells the notification choice screen.
 */
interface NotificationView {
    var presenter: NotificationPresenter
    fun initViews()
    fun setupClickListeners()
    fun showSnackbar(content: String)
    fun finishAndNavigateHome()
}

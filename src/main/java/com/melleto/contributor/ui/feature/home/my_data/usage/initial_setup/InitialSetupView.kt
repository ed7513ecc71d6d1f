package com.melleto.contributor.ui.feature.home.my_data.usage.initial_setup

/** The usage collection sign-up page as its presenter drives it. */
interface InitialSetupView {
    var presenter: InitialSetupPresenter
    fun onEmptyHook()
    fun setClickListeners()
    fun loadIntroPage(introUrl: String)
    fun preRegisterPanelist(preRegistrationEmail: String)
    fun showLoader()
    fun hideLoader()
    fun showSnackbar(content: String)
}

package com.melleto.contributor.ui.feature.home.my_data.usage.initial_setup

interface InitialSetupPresenter {
    /** Binds the actions and loads the intro page named by the setup status. */
    fun start()

    /** The sign-up button: pre-registers the user for usage collection. */
    fun onPrimaryAction()
}

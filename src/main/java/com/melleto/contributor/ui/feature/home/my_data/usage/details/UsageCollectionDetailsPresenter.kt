package com.melleto.contributor.ui.feature.home.my_data.usage.details

interface UsageCollectionDetailsPresenter {
    /** Sets the screen up and loads the usage collection's earnings and jobs. */
    fun start()

    /** Turns usage collection on or off on the backend. */
    fun setDataCollectionEnabled(enabled: Boolean)
}

package com.melleto.contributor.ui.feature.home.my_data.usage.steps

interface DataUsageStepsPresenter {
    /** Reads the setup status and shows each required step with its permission state. */
    fun loadSteps()
}

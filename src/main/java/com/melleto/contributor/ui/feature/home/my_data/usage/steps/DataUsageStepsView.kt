package com.melleto.contributor.ui.feature.home.my_data.usage.steps

/** The list of usage collection permission steps as its presenter drives it. */
interface DataUsageStepsView {
    var presenter: DataUsageStepsPresenter
    fun setClickListeners()
    fun showDataUsageSteps(dataUsageStepsList: MutableList<Comparable<*>>)
    fun reloadSteps()
    fun showSnackbar(content: String)
}

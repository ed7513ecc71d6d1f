/*
 * Contract the exit-job screen implements for its presenter: host context, container id, setup,
 * page items, loading state, messages and successful finish.
 */
package com.melleto.contributor.ui.feature.home.exit_job

import android.content.Context

interface ExitJobView {
    var presenter: ExitJobPresenter
    fun getHostContext(): Context
    fun containerId(): Int
    fun initViews()
    fun setupListeners()
    fun setPageItems(pageItems: List<Comparable<*>>)
    fun showLoading()
    fun hideLoading()
    fun showMessage(content: String)
    fun finishWithSuccess()
}

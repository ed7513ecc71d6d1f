/*
 * View side of the job-completion screen: setup, binding the user, a string-resource message and
 * leaving the screen.
 */
package com.melleto.contributor.ui.feature.home.feed.job

import androidx.annotation.StringRes
import com.melleto.contributor.data.entity.User

interface JobCompletionContract {
    var presenter: JobCompletionPresenter
    fun initViews()
    fun bindListeners()
    fun bindUser(user: User)
    fun showMessage(@StringRes operationResult: Int)
    fun goBack()
}

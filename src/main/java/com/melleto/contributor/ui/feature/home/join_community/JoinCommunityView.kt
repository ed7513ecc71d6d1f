package com.melleto.contributor.ui.feature.home.join_community

/**
 * What JoinCommunityPresenter hands back to the invite dialog.
 */
interface JoinCommunityView {
    fun bindClickListeners()
    fun onOperationResult(operationResult: String)
    fun showMessage(content: String)
    fun clearViewCache()
}

package com.melleto.contributor.ui.feature.home.join_community

import com.melleto.contributor.data.api.request.JoinCommunity

/**
 * The call the invite dialog makes.
 */
interface JoinCommunityPresenter {
    fun joinCommunity(joinCommunity: JoinCommunity)
}

/*
 * Callbacks MyDataPresenterImpl makes on the my-data tab: the full list, the featured items for
 * the profile attributes, one refreshed stat tile, the recorded social tap, and error text.
 */
package com.melleto.contributor.ui.feature.home.my_data

import com.melleto.contributor.data.api.response.ProfileFeaturedItems
import com.melleto.contributor.data.entity.AnnotatedDataCategories
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.StaticTile

/**
 * What MyDataPresenter hands back to the my-data tab.
 */
interface MyDataView {
    fun showMyData(dataCategories: AnnotatedDataCategories, connectedApps: List<ConnectedApps>)
    fun showFeaturedItems(featuredItems: ProfileFeaturedItems)
    fun showProgress(progressType: String, staticTiles: List<StaticTile>)
    fun onSocialSetupDone()
    fun showMessage(message: String)
}

package com.melleto.contributor.ui.feature.home.my_data

import com.melleto.contributor.data.entity.ConnectedAppGroup
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.MyDataSocialAd

/**
 * Taps on the my-data rows that are not categories or profile attributes.
 */
interface MyDataItemListener {
    fun onSocialAdTapped(item: MyDataSocialAd)
    fun onSocialAdSecondaryTapped(item: MyDataSocialAd)
    fun onUsageStartedTapped(item: ConnectedApps)
    fun onConnectedAppGroupTapped(item: ConnectedAppGroup)
    fun onConnectedAppTapped(item: ConnectedApps)
}

/*
 * Shows the offline-network message as a snackbar in the fragment's primary color, and does
 * nothing if the fragment has no view yet.
 */
package com.melleto.contributor.ui.feature.home.my_data

import com.melleto.contributor.ext.showSnackbar
import com.melleto.contributor.production.R

class ShowOfflineNetworkSnackbarAction(
    private val fragment: MyDataFragment
) : () -> Unit {
    fun showOfflineNetworkMessage() {
        fragment.view?.let {
            it.showSnackbar(fragment.getString(R.string.message_offline_network), color = fragment.getPrimaryColorHex())
        }
    }

    override fun invoke() = showOfflineNetworkMessage()
}

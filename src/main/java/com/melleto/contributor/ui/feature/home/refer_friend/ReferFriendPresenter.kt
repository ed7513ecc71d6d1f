/*
 * Single entry point the screen calls to set itself up and load the user's details.
 */
package com.melleto.contributor.ui.feature.home.refer_friend

interface ReferFriendPresenter {
    fun start()
}

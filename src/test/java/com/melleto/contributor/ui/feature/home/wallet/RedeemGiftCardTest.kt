package com.melleto.contributor.ui.feature.home.wallet

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.openWallet
import com.melleto.contributor.ui.feature.home.redeemButton
import com.melleto.contributor.ui.feature.home.handBack
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.home.wallet
import com.melleto.contributor.ui.feature.home.wallet.redeem.RedeemPointsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class RedeemGiftCardTest {
    @get:Rule val server = Backend(community = "contributor")
    private val account get() = server.state().users.getValue(1)
    private val home: HomeActivity by lazy { openWallet() }

    /** The wallet's gift card balance: its redeem button opens the redeem screen. */
    private fun openRedeemScreen(): RedeemPointsActivity {
        home.redeemButton("Gift cards").performClick()
        return started<RedeemPointsActivity>(home).get()
    }

    private fun chooseFiveDollars(activity: RedeemPointsActivity) {
        val root = activity.window.decorView
        waitUntil { findText(root, "$5") != null }
        assertTrue(texts(root).contains("Bookshop"))
        (findText(root, "$5")!!.parent as View).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun redeemingWithinTheBalanceLowersItAndShowsInTheReloadedWallet() {
        val activity = openRedeemScreen()
        chooseFiveDollars(activity)
        waitUntil { findText(activity.window.decorView, "You redeemed $5") != null }
        assertEquals(2000, account.points("msr"))
        assertEquals(-500, account.transactions[0].get("amount_msr").asInt)

        activity.findViewById<View>(R.id.btnRedeemAction).performClick()
        handBack(activity, home)
        waitUntil { findText(home.wallet(), "2000 MSR") != null }
        assertTrue(texts(home.wallet()).containsAll(listOf("Redeemed Gift cards", "-500 points")))
    }

    @Test
    fun redeemingAboveTheBalanceShowsTheServersError() {
        val activity = openRedeemScreen()
        waitUntil { findText(activity.window.decorView, "$5") != null }
        account.points["msr"] = 100
        chooseFiveDollars(activity)
        val message = "You need 500 points but your balance is 100"
        waitUntil { findText(activity.window.decorView, message) != null }
        assertEquals(100, account.points("msr"))
    }
}

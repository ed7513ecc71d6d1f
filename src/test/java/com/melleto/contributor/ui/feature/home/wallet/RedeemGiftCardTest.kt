package com.melleto.contributor.ui.feature.home.wallet

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.ui.feature.home.wallet.redeem.RedeemPointsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RedeemGiftCardTest {
    @get:Rule val server = Backend(community = "contributor")
    private val account get() = server.state().users.getValue(1)

    /** The wallet's gift card balance, as its redeem button opens the redeem screen. */
    private fun openRedeemScreen(): RedeemPointsActivity {
        val giftCards = Balance(2500, true, false, "USD", 25f, true, "default", "Redeem your points for gift cards",
            "Gift cards", "msr")
        val intent = Intent(RuntimeEnvironment.getApplication(), RedeemPointsActivity::class.java)
            .putExtra("EXTRA_ARGUMENTS_WALLET", giftCards)
        return Robolectric.buildActivity(RedeemPointsActivity::class.java, intent).setup().get()
    }

    private fun chooseFiveDollars(activity: RedeemPointsActivity) {
        val root = activity.window.decorView
        waitUntil { findText(root, "$5") != null }
        assertTrue(texts(root).contains("Bookshop"))
        (findText(root, "$5")!!.parent as android.view.View).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun redeemingWithinTheBalanceLowersItAndShowsTheSuccess() {
        val activity = openRedeemScreen()
        chooseFiveDollars(activity)
        waitUntil { findText(activity.window.decorView, "You redeemed $5") != null }
        assertEquals(2000, account.points("msr"))
        assertEquals("Redeemed Gift cards", account.transactions[0].get("title").asString)
        assertEquals(-500, account.transactions[0].get("amount_msr").asInt)
    }

    @Test
    fun redeemingAboveTheBalanceShowsTheServersError() {
        val activity = openRedeemScreen()
        waitUntil { findText(activity.window.decorView, "$5") != null }
        account.points["msr"] = 100
        chooseFiveDollars(activity)
        val message = "You need 500 points but your balance is 100"
        waitUntil { findText(activity.window.decorView, message) != null }
        assertTrue(findText(activity.window.decorView, message) != null)
        assertEquals(100, account.points("msr"))
    }
}

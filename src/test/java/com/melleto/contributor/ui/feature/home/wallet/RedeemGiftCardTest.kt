package com.melleto.contributor.ui.feature.home.wallet

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import backend.BackendServer
import com.melleto.contributor.data.entity.Balance
import com.melleto.contributor.ui.feature.home.wallet.redeem.RedeemPointsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RedeemGiftCardTest {
    private val server = BackendServer.start(0)
    private val account get() = server.state().users.getValue(1)

    @Before
    fun setUp() = signIn(RuntimeEnvironment.getApplication(), server)

    @After
    fun stop() = server.stop()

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
        waitFor { findText(root, "$5") != null }
        assertTrue(texts(root).contains("Bookshop"))
        (findText(root, "$5")!!.parent as android.view.View).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun redeemingWithinTheBalanceLowersItAndShowsTheSuccess() {
        val activity = openRedeemScreen()
        chooseFiveDollars(activity)
        waitFor { findText(activity.window.decorView, "You redeemed $5") != null }
        assertEquals(2000, account.points("msr"))
        assertEquals("Redeemed Gift cards", account.transactions[0].get("title").asString)
        assertEquals(-500, account.transactions[0].get("amount_msr").asInt)
    }

    @Test
    fun redeemingAboveTheBalanceShowsTheServersError() {
        val activity = openRedeemScreen()
        waitFor { findText(activity.window.decorView, "$5") != null }
        account.points["msr"] = 100
        chooseFiveDollars(activity)
        val message = "You need 500 points but your balance is 100"
        waitFor { findText(activity.window.decorView, message) != null }
        assertTrue(findText(activity.window.decorView, message) != null)
        assertEquals(100, account.points("msr"))
    }
}

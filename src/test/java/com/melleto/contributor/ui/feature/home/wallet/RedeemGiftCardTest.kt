/*
 * Tests redeeming wallet points for $5, as a gift card or as a PayPal payment, against user 1 of
 * the Backend rule. home opens the wallet lazily on first use. openRedeemScreen follows a
 * balance's redeem button into RedeemPointsActivity, and chooseFiveDollars taps the $5 option and
 * confirms the dialog it raises. Each test reads the account's msr points and transactions from
 * the backend. A successful redemption lowers 2500 to 2000 and records -500, and a too-low balance
 * leaves the points as they are and shows the server's message. Mismatched PayPal e-mails are
 * refused before any dialog, and recreating the screen keeps one gift card fragment.
 */
package com.melleto.contributor.ui.feature.home.wallet

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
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
import com.melleto.contributor.ui.feature.home.wallet.redeem.gift_card.RedeemGiftCardFragment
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
    /**
     * A getter, so every read goes to the backend's current state rather than to a snapshot;
     * getValue throws if user 1 is missing.
     */
    private val account get() = server.state().users.getValue(1)
    /**
     * Lazy, so the wallet opens only when a test first touches home, inside the test body rather
     * than when the class is constructed.
     */
    private val home: HomeActivity by lazy { openWallet() }

    /** The wallet's balance titled [balance]: its redeem button opens the redeem screen. */
    private fun openRedeemScreen(balance: String = "Gift cards"): RedeemPointsActivity {
        home.redeemButton(balance).performClick()
        return started<RedeemPointsActivity>(home).get()
    }

    private fun tapFiveDollars(activity: RedeemPointsActivity) {
        val root = activity.window.decorView
        // The $5 label sits inside the clickable option, so the click goes to the label's parent
        // view.
        waitUntil { findText(root, "$5") != null }
        (findText(root, "$5")!!.parent as View).performClick()
    }

    private fun chooseFiveDollars(activity: RedeemPointsActivity) {
        tapFiveDollars(activity)
        // The confirmation dialog appears asynchronously, and its positive button sends the
        // redemption.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun redeemingWithinTheBalanceLowersItAndShowsInTheReloadedWallet() {
        val activity = openRedeemScreen()
        waitUntil { findText(activity.window.decorView, "Bookshop") != null }
        chooseFiveDollars(activity)
        waitUntil { findText(activity.window.decorView, "You redeemed $5") != null }
        // The balance is 2000 after spending 500, which starts from 2500, the figure the PayPal
        // refusal test finds untouched.
        assertEquals(2000, account.points("msr"))
        assertEquals(-500, account.transactions[0].get("amount_msr").asInt)

        // The action button leaves the result screen, and handing the activity back to home makes
        // the wallet reload.
        activity.findViewById<View>(R.id.btnRedeemAction).performClick()
        handBack(activity, home)
        waitUntil { findText(home.wallet(), "2000 MSR") != null }
        assertTrue(texts(home.wallet()).containsAll(listOf("Redeemed Gift cards", "-500 points")))
    }

    /** A rotation keeps one gift card page: the restored one. */
    @Test
    fun aRecreatedRedeemScreenHoldsOnePage() {
        home.redeemButton("Gift cards").performClick()
        val screen = started<RedeemPointsActivity>(home)
        waitUntil { findText(screen.get().window.decorView, "$5") != null }

        // recreate restores fragments from saved state, and the screen must not add a second gift
        // card page on top of the restored one.
        screen.recreate()

        assertEquals(1, screen.get().supportFragmentManager.fragments.count { it is RedeemGiftCardFragment })
    }

    @Test
    fun redeemingAboveTheBalanceShowsTheServersError() {
        val activity = openRedeemScreen()
        waitUntil { findText(activity.window.decorView, "$5") != null }
        // Lowered on the server after the list has loaded, so the app still offers $5 and only the
        // server's check refuses it: 500 needed against 100 held.
        account.points["msr"] = 100
        chooseFiveDollars(activity)
        val message = "You need 500 points but your balance is 100"
        waitUntil { findText(activity.window.decorView, message) != null }
        assertEquals(100, account.points("msr"))
    }

    /** The PayPal balance's redeem screen, the two e-mails typed into its own fields and the terms ticked. */
    private fun openPayPal(email: String, confirmEmail: String) = openRedeemScreen("PayPal").also { activity ->
        waitUntil { activity.findViewById<View?>(R.id.etPartnerEmail) != null }
        // Both fields are filled independently and the terms box ticked, so each test decides only
        // whether the two addresses match.
        activity.findViewById<EditText>(R.id.etPartnerEmail).setText(email)
        activity.findViewById<EditText>(R.id.etPartnerConfirmEmail).setText(confirmEmail)
        activity.findViewById<View>(R.id.cbPartnerTerms).performClick()
    }

    @Test
    fun redeemingToPayPalSendsTheTypedEmail() {
        val activity = openPayPal("tess@pay.test", "tess@pay.test")
        chooseFiveDollars(activity)
        waitUntil { findText(activity.window.decorView, "You redeemed $5") != null }
        assertTrue(texts(activity.window.decorView).contains("PayPal"))
        // The typed address must reach the server inside the transaction's extra, under
        // redemption.paypal_email.
        assertEquals("tess@pay.test", account.transactions[0].getAsJsonObject("extra").getAsJsonObject("redemption").get("paypal_email").asString)
    }

    @Test
    fun payPalEmailsThatDifferAreRefusedBeforeSending() {
        // The two addresses differ by one letter, so the form must stop the request itself.
        val activity = openPayPal("tess@pay.test", "tess@pay.tst")
        tapFiveDollars(activity)
        waitUntil { findText(activity.window.decorView, "Enter the same e-mail twice and accept the terms") != null }
        // No confirmation dialog was ever shown, and the balance stays at 2500.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(2500, account.points("msr"))
    }
}

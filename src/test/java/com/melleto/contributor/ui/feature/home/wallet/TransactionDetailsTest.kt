/*
 * Checks that tapping a wallet transaction opens its details screen and that the screen fills in
 * from the backend. The test opens the wallet against a backend for the "contributor" community
 * and taps the "Welcome bonus" row. It then takes the started details activity and waits for the
 * amount before reading every text on screen.
 */
package com.melleto.contributor.ui.feature.home.wallet

import android.view.View
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.openWallet
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.home.wallet
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TransactionDetailsTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun aWalletTransactionOpensWithItsDetailsFromTheBackend() {
        val home = openWallet()
        (findText(home.wallet(), "Welcome bonus")!!.parent.parent as View).performClick()
        val activity = started<TransactionDetailsActivity>(home).get()
        // Waiting for "+500" keeps the assertion from reading a half-filled screen.
        waitUntil { findText(activity.window.decorView, "+500") != null }
        val shown = texts(activity.window.decorView)
        // Passing the shown texts as the message prints everything on screen when a label is
        // missing.
        assertTrue(shown.toString(), shown.containsAll(listOf("Transaction details", "Welcome bonus", "Summary", "Points", "+500", "Paid")))
    }
}

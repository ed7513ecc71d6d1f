package com.melleto.contributor.ui.feature.home.wallet

import android.content.Intent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransactionDetailsTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun aWalletTransactionOpensWithItsDetailsFromTheBackend() {
        val bonus = server.state().users.getValue(1).transactions.first { it.get("title").asString == "Welcome bonus" }
        // as the wallet opens a transaction row
        val intent = Intent(RuntimeEnvironment.getApplication(), TransactionDetailsActivity::class.java)
            .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", 8)
            .putExtra("EXTRA_ARGUMENTS_DATA", TransactionDetailRequest("transaction", bonus.get("id").asInt))
        val activity = Robolectric.buildActivity(TransactionDetailsActivity::class.java, intent).setup().get()
        waitUntil { findText(activity.window.decorView, "+500") != null }
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Transaction details", "Welcome bonus", "Summary", "Points", "+500", "Paid")))
    }
}

package com.melleto.contributor.ui.feature.home.wallet

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.view.View
import com.melleto.contributor.AppComponent
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.data.entity.Currency
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.wallet.redeem.RedeemPointsActivity
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class WalletTest {
    @get:Rule val server = Backend(community = "contributor")
    private val account get() = server.state().users.getValue(1)
    private lateinit var home: HomeActivity

    @Before
    fun openWallet() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.menuWallet).performClick()
        waitUntil { findText(wallet(), "Welcome bonus") != null }
    }

    private fun wallet(): View = home.findViewById(R.id.rvWalletDetails)

    /** The redeem button of the balance titled [title]. */
    private fun redeemButton(title: String): View =
        (findText(wallet(), title)!!.parent.parent as View).findViewById(R.id.btnRedeem)

    @Test
    fun walletShowsBalanceAndTransactionsAndOpensTheirDetails() {
        assertTrue(texts(wallet()).containsAll(listOf("2500 MSR", "Gift cards", "PayPal", "Dynata survey")))
        (findText(wallet(), "Welcome bonus")!!.parent.parent as View).performClick()
        val details = shadowOf(home).nextStartedActivity
        assertEquals(TransactionDetailsActivity::class.java.name, details.component!!.className)
        val request = details.getParcelableExtra<TransactionDetailRequest>("EXTRA_ARGUMENTS_DATA")!!
        assertEquals("Welcome bonus", account.transactions.first { it.get("id").asInt == request.id }.get("title").asString)
    }

    @Test
    fun aGiftCardRedeemedOnTheRedeemScreenShowsInTheReloadedWallet() {
        redeemButton("Gift cards").performClick()
        val redeemIntent = shadowOf(home).nextStartedActivity
        assertEquals(RedeemPointsActivity::class.java.name, redeemIntent.component!!.className)
        // what the redeem screen (RedeemGiftCardTest) sends before it returns RESULT_OK
        runBlocking(Dispatchers.IO) {
            AppComponent.provideProfileRepository(home).performRedeemGiftCard(1, RedeemGiftCardRequest("default", 500, 5, Currency.USD))
        }
        shadowOf(home).receiveResult(redeemIntent, Activity.RESULT_OK, null)
        waitUntil { findText(wallet(), "2000 MSR") != null }
        assertTrue(texts(wallet()).containsAll(listOf("2000 MSR", "Redeemed Gift cards", "-500 points")))
    }

    @Test
    fun redeemingAcPointsAfterConfirmingShowsTheBackendsMessage() {
        redeemButton("AC points").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { home.supportFragmentManager.findFragmentByTag("RedeemPointsSuccessFragment")?.view != null }
        val success = home.supportFragmentManager.findFragmentByTag("RedeemPointsSuccessFragment")!!.requireView()
        assertTrue(texts(success).contains("You redeemed 400 points for USD 4"))
        assertEquals(0, account.points("acpoints"))
    }
}

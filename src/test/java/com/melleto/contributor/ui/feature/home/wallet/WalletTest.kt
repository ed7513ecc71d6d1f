/*
 * Checks the wallet tab: its balance and transactions, and redeeming points through the confirm
 * dialog. Each test starts from setUp, which opens the wallet in a HomeActivity against a backend
 * for the "contributor" community. account re-reads user 1 from the backend state on each access,
 * so it sees the changes the app's requests made.
 */
package com.melleto.contributor.ui.feature.home.wallet

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.texts
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.ui.feature.home.HomeActivity
import com.melleto.contributor.ui.feature.home.openWallet
import com.melleto.contributor.ui.feature.home.redeemButton
import com.melleto.contributor.ui.feature.home.wallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class WalletTest {
    @get:Rule val server = Backend(community = "contributor")
    /**
     * A getter, not a stored value: each read goes back to server.state(), and getValue throws if
     * user 1 is absent.
     */
    private val account get() = server.state().users.getValue(1)
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        home = openWallet()
    }

    @Test
    fun walletShowsBalanceAndTransactions() {
        assertTrue(texts(home.wallet()).containsAll(listOf("2500 MSR", "Gift cards", "PayPal", "Dynata survey")))
    }

    @Test
    fun redeemingAcPointsAfterConfirmingShowsTheBackendsMessage() {
        home.redeemButton("AC points").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The success fragment is looked up by tag, and the test waits for its view to exist
        // before reading it.
        waitUntil { home.supportFragmentManager.findFragmentByTag("RedeemPointsSuccessFragment")?.view != null }
        val success = home.supportFragmentManager.findFragmentByTag("RedeemPointsSuccessFragment")!!.requireView()
        assertTrue(texts(success).contains("You redeemed 400 points for USD 4"))
        // After the redemption the backend holds no "acpoints" for the user.
        assertEquals(0, account.points("acpoints"))
    }
}

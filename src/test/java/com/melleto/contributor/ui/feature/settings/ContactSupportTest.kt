/*
 * Checks that a transaction's support row opens the contact-support form and that sending the form
 * mails support about that transaction. The test goes from the wallet to the transaction's
 * details, taps the support row and fills the form held by the list's row at position 3. It then
 * reads the single mail from the backend's support outbox and compares its subject, body and reply
 * address.
 */
package com.melleto.contributor.ui.feature.settings

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.findText
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openWallet
import com.melleto.contributor.ui.feature.home.started
import com.melleto.contributor.ui.feature.home.wallet
import com.melleto.contributor.ui.feature.home.wallet.transaction_details.TransactionDetailsActivity
import com.melleto.contributor.ui.feature.settings.contact_support.ContactSupportActivity
import com.melleto.contributor.ui.feature.settings.contact_support.view_holder.ContactSupportFeedbackViewHolder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ContactSupportTest {
    @get:Rule val server = Backend(community = "contributor")

    @Test
    fun aTransactionsSupportRowOpensTheFormWithItsSubjectAndSendsASupportEmailAboutIt() {
        // Settings' own contact-support row is hidden (SettingsFragment.setupToolbar): a transaction's support row opens it.
        val home = openWallet()
        (findText(home.wallet(), "Welcome bonus")!!.parent.parent as View).performClick()
        val details = started<TransactionDetailsActivity>(home).get()
        // A lambda rather than a value, so each call searches again and finds the row once it has
        // been laid out.
        val support = { findText(details.window.decorView, details.getString(R.string.label_transaction_support)) }
        waitUntil { support() != null }
        support()!!.performClick()

        val activity = started<ContactSupportActivity>(details).get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContactSupport)
        // findViewHolderForAdapterPosition returns null until that row is laid out, so the test
        // waits for the form's view holder there.
        waitUntil { list.findViewHolderForAdapterPosition(3) is ContactSupportFeedbackViewHolder }
        val form = list.findViewHolderForAdapterPosition(3) as ContactSupportFeedbackViewHolder

        form.itemView.findViewById<EditText>(R.id.etSupportMessage).setText("The app closes when I open my wallet")
        form.itemView.findViewById<View>(R.id.btnSubmitSupportFeedback).performClick()
        waitUntil { activity.shows("Your message was sent") }

        // single() fails if no mail or more than one mail was sent.
        val mail = server.state().supportOutbox().single()
        // The id is read from the backend's own record of the transaction, so the subject is
        // checked against the stored value.
        val id = server.state().users.getValue(1).transactions.first { it.get("title").asString == "Welcome bonus" }.get("id").asString
        // The subject joins "Gift cards" with the id of the transaction the form was opened from.
        assertEquals("Gift cards: transaction $id", mail.get("subject").asString)
        assertEquals("The app closes when I open my wallet", mail.get("body").asString)
        // Replies go to the signed-in user's address.
        assertEquals("test@contributor.test", mail.get("reply_to").asString)
    }
}

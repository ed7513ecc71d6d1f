package com.melleto.contributor.ui.feature.settings

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.settings.contact_support.ContactSupportActivity
import com.melleto.contributor.ui.feature.settings.contact_support.view_holder.ContactSupportFeedbackViewHolder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ContactSupportTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    @Test
    fun theFeedbackFormSendsASupportEmail() {
        val activity = Robolectric.buildActivity(ContactSupportActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContactSupport)
        waitUntil { list.findViewHolderForAdapterPosition(3) is ContactSupportFeedbackViewHolder }
        val form = list.findViewHolderForAdapterPosition(3) as ContactSupportFeedbackViewHolder

        form.powerSpinner.selectItemByIndex(1)
        form.itemView.findViewById<EditText>(R.id.etSupportMessage).setText("The app closes when I open my wallet")
        form.itemView.findViewById<android.view.View>(R.id.btnSubmitSupportFeedback).performClick()
        waitUntil { activity.shows("Your message was sent") }

        val mail = server.state().supportOutbox().single()
        assertEquals("Technical issue", mail.get("subject").asString)
        assertEquals("The app closes when I open my wallet", mail.get("body").asString)
        assertEquals("test@contributor.test", mail.get("reply_to").asString)
    }
}

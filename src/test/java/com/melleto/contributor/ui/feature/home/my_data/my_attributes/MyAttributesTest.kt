/*
 * Seeds user 1 with a gender and a two-item pets answer, then opens My attributes. The answers
 * must appear under their category headings. Typing "dog" in the search box must narrow the list
 * to the Household category with Pets and Dog, dropping The basics along with Gender.
 */
package com.melleto.contributor.ui.feature.home.my_data.my_attributes

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.layOut
import com.melleto.contributor.TestSupport.shows
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openFromMyData
import com.melleto.contributor.ui.feature.home.openMyData
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyAttributesTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend(community = "contributor")

    @Before
    fun setUp() {
        val answers = server.state().users[1]!!.answers
        answers["gender"] = JsonPrimitive("female")
        answers["pets"] = JsonArray().apply { add("dog"); add("cat") }
    }

    @Test
    fun theAnsweredItemsShowByCategoryAndTheSearchFiltersThem() {
        val activity = openMyData().openFromMyData<ProfileAttributesActivity>(context.getString(R.string.label_my_attributes))
        val list = activity.findViewById<RecyclerView>(R.id.rvCategorizedProfileItems)
        waitUntil { layOut(list); shows(list, "Pets") }
        // One wait per label lets each row turn up on its own poll instead of requiring all of
        // them in the same pass.
        listOf("The basics", "Gender", "Female", "Household", "Dog", "Cat").forEach { waitUntil { shows(list, it) } }

        activity.findViewById<EditText>(R.id.search_input_text).setText("dog")
        // Gender vanishing marks the filter as applied; the list is laid out again on each poll so
        // removed rows stop counting.
        waitUntil { layOut(list); !shows(list, "Gender") }
        listOf("Household", "Pets", "Dog").forEach { waitUntil { shows(list, it) } }
        assertFalse(shows(list, "The basics"))
    }
}

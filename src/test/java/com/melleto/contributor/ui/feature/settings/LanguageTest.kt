/*
 * Drives the language picker reached from settings. It taps the Portuguese radio button and waits
 * for the activity to be recreated. It then checks that the locale is both saved and applied, and
 * that the back stack ends on the settings fragment.
 */
package com.melleto.contributor.ui.feature.settings

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.melleto.contributor.TestSupport.Backend
import com.melleto.contributor.TestSupport.waitUntil
import com.melleto.contributor.helper.LocaleConfigHelper
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.openSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val context = RuntimeEnvironment.getApplication()
    @get:Rule val server = Backend()

    @Test
    fun theChosenLanguageIsStoredAndTheScreenComesBackInIt() {
        val controller = openSettings()
        val activity = controller.get()
        activity.findViewById<View>(R.id.tvSelectPreferredLanguage).performClick()
        // A lambda rather than a value, so each call looks the list up again; it is null until the
        // picker page is shown, hence the null-safe count in the wait below.
        val list = { activity.findViewById<RecyclerView>(R.id.rvSelectableLanguage) }
        waitUntil { (list()?.childCount ?: 0) > 0 }

        (0 until list().childCount).map { list().getChildAt(it) as RadioButton }
            .single { it.text == "Português" }.performClick()
        // The tap recreates the activity, so later checks read controller.get() and not the old
        // instance.
        waitUntil { controller.get() !== activity }

        assertEquals("pt", LocaleConfigHelper(context).getSavedLocale())
        assertEquals("pt", controller.get().resources.configuration.locales[0].language)
        // The screen comes back on the language page; one Back shows Settings, held once, so the next Back leaves it
        controller.get().onBackPressed()
        assertEquals(listOf(SettingsFragment::class.java), controller.get().supportFragmentManager.fragments.map { it.javaClass })
    }
}

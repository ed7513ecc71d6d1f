package com.melleto.contributor.base

import com.melleto.contributor.AppComponent
import com.melleto.contributor.MainActivity
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun applicationStartsAndAScreenWithoutAnOnboardingCommunityCloses() {
        // The manifest names ContributorApplication: Robolectric starts it like the device does.
        val application = RuntimeEnvironment.getApplication()
        assertSame(ContributorApplication.instance, application)
        assertTrue(UMSDK.isMainProcess())

        // Fresh install: no community row (the database object outlives a test), so
        // BaseActivity.onCreate finishes the screen.
        runBlocking(Dispatchers.IO) { AppComponent.provideDatabase(application).clearAllTables() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
    }
}

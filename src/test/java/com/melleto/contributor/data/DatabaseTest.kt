/*
 * Uses the local store directly. getInstance must hand back the same database each time, and a
 * community marked for onboarding must come back from getMyCommunity with the fields it was saved
 * with. Converters must turn each answer list into a string and back unchanged.
 */
package com.melleto.contributor.data

import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.local.Converters
import com.melleto.contributor.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Test
    fun appDatabaseKeepsTheCommunityMarkedForOnboarding() {
        val context = RuntimeEnvironment.getApplication()
        val database = ContributorDatabase.getInstance(context)
        assertSame(database, ContributorDatabase.getInstance(context))
        val mine = runBlocking(Dispatchers.IO) {
            val dao = database.getCommunityDAO()
            dao.saveCommunity(AppUtils.defaultCommunity)
            dao.saveCommunity(AppUtils.defaultCommunity.copy(communityId = 2, slug = "other"))
            // Two rows exist and only "other" is marked, so getMyCommunity has to return the
            // marked row, not the first one saved.
            dao.markCommunityForOnBoarding("other")
            dao.getMyCommunity()
        }
        assertEquals("other", mine?.slug)
        // The copy kept the default's colorProperties, so this checks that field survives the
        // write and the read.
        assertEquals(AppUtils.defaultCommunity.colorProperties, mine?.colorProperties)
    }

    @Test
    fun storedAnswersReadBackAsTheyWereWritten() {
        val converters = Converters()
        // The third list's single item is itself JSON-like text; it must come back as one item,
        // not split.
        listOf(listOf("dog", "cat"), listOf("Mostly reading, rarely posting"), listOf("[\"x\",\"y\"]"))
            .forEach { assertEquals(it, converters.responseStringToList(converters.responseListToString(it))) }
    }
}

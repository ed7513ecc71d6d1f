/*
 * Suspends the calling coroutine for 500 milliseconds without blocking its thread.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import kotlinx.coroutines.delay

class DelayedSuspendAction
{
    suspend fun run()
    {
        delay(500L)
    }
}

/*
 * Starts a 500 ms delay as a job in the given scope and suspends the caller until that job
 * finishes.
 */
package com.melleto.contributor.ui.feature.home.feed.user_feeds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchDelayedCoroutine(
        private val scope: CoroutineScope
)
{
    suspend fun run()
    {
        scope.launch { DelayedSuspendAction().run() }.join()
    }
}

// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (not served): remembers that it was initialised.
package com.twitter.sdk.android.core

import android.content.Context

object Twitter {
    var initialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) { initialized = true }
}

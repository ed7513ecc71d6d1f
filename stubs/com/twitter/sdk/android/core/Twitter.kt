// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (not served).
package com.twitter.sdk.android.core

import android.content.Context

object Twitter {
    @JvmStatic
    fun initialize(context: Context) {}
}

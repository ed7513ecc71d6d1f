// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (not served): holds the session manager.
package com.twitter.sdk.android.core

class TwitterCore private constructor() {
    val sessionManager = SessionManager<TwitterSession>()

    companion object {
        private val instance = TwitterCore()
        @JvmStatic
        fun getInstance(): TwitterCore = instance
    }
}

// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (not served): the active session.
package com.twitter.sdk.android.core

class SessionManager<T> {
    var activeSession: T? = null

    fun clearActiveSession() { activeSession = null }
}

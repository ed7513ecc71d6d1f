// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (not served): the active
// session (Java, as the real one, so callers read it as a platform type).
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() { return activeSession; }

    public void setActiveSession(T session) { activeSession = session; }

    public void clearActiveSession() { activeSession = null; }
}

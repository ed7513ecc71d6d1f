// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession (not served).
package com.twitter.sdk.android.core

class TwitterSession(val authToken: TwitterAuthToken, val userId: Long)

// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthToken (not served).
package com.twitter.sdk.android.core

class TwitterAuthToken(val token: String, val secret: String)

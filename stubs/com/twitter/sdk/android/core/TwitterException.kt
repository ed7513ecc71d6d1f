// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterException (not served).
package com.twitter.sdk.android.core

open class TwitterException(message: String?) : RuntimeException(message)

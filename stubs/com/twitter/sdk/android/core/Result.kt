// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result (not served).
package com.twitter.sdk.android.core

class Result<T>(@JvmField val data: T)

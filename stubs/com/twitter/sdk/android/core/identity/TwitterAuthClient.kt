// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (not served):
// Twitter's sign-in service is not reached here, so authorize answers with a failure.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {
    fun authorize(activity: Activity, callback: Callback<TwitterSession>) =
        callback.failure(TwitterException("Twitter sign-in is not available"))

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

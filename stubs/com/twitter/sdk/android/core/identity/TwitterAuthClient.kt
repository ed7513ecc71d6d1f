// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (not served):
// authorize asks the device's Twitter sign-in for a session with request code 140, whose answer
// comes back through onActivityResult (token "tk", secret "ts", "user_id"). Where
// nothing on the device answers the request, authorize fails at once.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {
    private var callback: Callback<TwitterSession>? = null

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        this.callback = callback
        try {
            activity.startActivityForResult(Intent("com.twitter.sdk.android.AUTHORIZE"), 140)
        } catch (e: ActivityNotFoundException) {
            this.callback = null
            callback.failure(TwitterException("Twitter sign-in is not available"))
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = callback?.takeIf { requestCode == 140 } ?: return
        this.callback = null
        val token = data?.getStringExtra("tk")
        if (resultCode != Activity.RESULT_OK || token == null) return callback.failure(TwitterException("Authorization failed"))
        val session = TwitterSession(
            TwitterAuthToken(token, data.getStringExtra("ts").orEmpty()),
            data.getLongExtra("user_id", 0)
        )
        TwitterCore.getInstance().sessionManager.activeSession = session
        callback.success(Result(session))
    }
}

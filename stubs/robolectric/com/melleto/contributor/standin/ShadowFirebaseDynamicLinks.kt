// Stand-in (a Robolectric shadow, on the test source path only) for Firebase's dynamic-link
// service, which this host cannot reach: no link is ever pending there, so getDynamicLink answers
// with none and the app reads the launch intent's own data, as it does when the service has nothing
// for it.
package com.melleto.contributor.standin

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FirebaseDynamicLinks::class)
class ShadowFirebaseDynamicLinks {

    private object NoPendingLinks : FirebaseDynamicLinks() {
        override fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> = Tasks.forResult(null)
        override fun getDynamicLink(uri: Uri): Task<PendingDynamicLinkData?> = Tasks.forResult(null)
        override fun createDynamicLink(): DynamicLink.Builder =
            throw UnsupportedOperationException("Dynamic links are not built here")
    }

    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseDynamicLinks = NoPendingLinks
    }
}

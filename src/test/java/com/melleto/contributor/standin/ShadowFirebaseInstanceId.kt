package com.melleto.contributor.standin

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.events.Subscriber
import com.google.firebase.heartbeatinfo.HeartBeatInfo
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.platforminfo.UserAgentPublisher
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.util.UUID

/**
 * Stands in for the one step of firebase-iid that needs Google's instance-id service, which this
 * host cannot reach: getInstanceId() answers at once with an id and a token made here, kept for
 * the process. The rest of FirebaseInstanceId is not used by the app.
 */
@Implements(FirebaseInstanceId::class)
class ShadowFirebaseInstanceId {

    @Implementation
    fun __constructor__(
        app: FirebaseApp?, subscriber: Subscriber?, userAgent: UserAgentPublisher?,
        heartBeat: HeartBeatInfo?, installations: FirebaseInstallationsApi?
    ) = Unit

    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(LocalInstanceId)

    private object LocalInstanceId : InstanceIdResult {
        private val id = UUID.randomUUID().toString().replace("-", "").take(22)
        private val token = "$id:local-${UUID.randomUUID()}"
        override fun getId() = id
        override fun getToken() = token
    }

    companion object {
        private val instance: FirebaseInstanceId by lazy {
            Shadow.newInstance(
                FirebaseInstanceId::class.java,
                arrayOf(
                    FirebaseApp::class.java, Subscriber::class.java, UserAgentPublisher::class.java,
                    HeartBeatInfo::class.java, FirebaseInstallationsApi::class.java
                ),
                arrayOfNulls(5)
            )
        }

        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseInstanceId = instance
    }
}

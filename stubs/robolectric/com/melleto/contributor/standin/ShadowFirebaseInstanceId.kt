// Stand-in (a Robolectric shadow, on the test source path only) for the one step of firebase-iid
// that needs Google's instance-id service, which this host cannot reach: getInstanceId() answers at
// once with an id and a token made here, kept for the process. The rest of FirebaseInstanceId is
// not used by the app.
package com.melleto.contributor.standin

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(FirebaseInstanceId::class)
class ShadowFirebaseInstanceId {

    @Implementation
    fun getInstanceId(): Task<InstanceIdResult> = Tasks.forResult(LocalInstanceId)

    private object LocalInstanceId : InstanceIdResult {
        private val id = UUID.randomUUID().toString().replace("-", "").take(22)
        private val token = "$id:local-${UUID.randomUUID()}"
        override fun getId() = id
        override fun getToken() = token
    }

    companion object {
        /**
         * One instance, made without its constructor (which would start talking to the service),
         * with this shadow attached as Robolectric does for the instances it builds.
         */
        private val localInstance: FirebaseInstanceId by lazy {
            val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            val instance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
                .invoke(unsafe, FirebaseInstanceId::class.java) as FirebaseInstanceId
            instance.also {
                FirebaseInstanceId::class.java.getDeclaredField("__robo_data__")
                    .apply { isAccessible = true }.set(it, ShadowFirebaseInstanceId())
            }
        }

        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseInstanceId = localInstance
    }
}

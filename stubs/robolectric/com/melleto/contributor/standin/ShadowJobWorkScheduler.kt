package com.melleto.contributor.standin

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/**
 * Stands in for the system running enqueued work: Robolectric's own JobScheduler shadow keeps the
 * job but drops its work item and runs nothing. This one also hands the item's intent to the
 * job's JobIntentService on the main looper, as the system's job engine does; the rest stays
 * Robolectric's. A test that needs its background work done names it in its @Config.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class ShadowJobWorkScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        Handler(Looper.getMainLooper()).post {
            val service = Robolectric.buildService(Class.forName(job.service.className).asSubclass(JobIntentService::class.java)).create().get()
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, work.intent)
        }
        return super.enqueue(job, work)
    }
}

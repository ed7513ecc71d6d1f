/*
 * Android job entry point that, only when the SDK is activated, passes the scheduled job's id to
 * JobDispatcher.runTask, and returns false from both callbacks.
 */
package com.quavatix.usagemonitor.android.scheduler

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.utils.RMLog

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Task : JobService() {
   override fun onStartJob(jobParameters: JobParameters): Boolean {
       // If the SDK is activated then handle the task, otherwise do nothing
        if (UMSDK.isSDKActivated()) {
            val id: Int = jobParameters.jobId
            RMLog.logV("JobService called for task $id")
            JobDispatcher.runTask(id)
        }
        // Returning false tells the system the work is already finished here, so no jobFinished
        // call is expected.
        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean = false
}

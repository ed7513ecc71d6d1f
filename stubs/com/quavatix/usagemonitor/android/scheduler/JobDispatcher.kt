// Stand-in for the usage SDK's JobDispatcher (not served): the vendor's collection tasks are not
// rebuilt, so a scheduled task id is only logged.
package com.quavatix.usagemonitor.android.scheduler

import com.quavatix.usagemonitor.android.utils.RMLog

object JobDispatcher {
    fun runTask(id: Int) = RMLog.logV("JobDispatcher: task $id has no collector here")
}

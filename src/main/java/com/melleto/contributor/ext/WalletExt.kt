package com.melleto.contributor.ext

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.melleto.contributor.utils.OneShotService
import com.melleto.contributor.utils.ProofOfProfileService
import java.util.Locale
import java.util.concurrent.TimeUnit

// The wallet screens and the background work (utils/).

/**
 * The extra under [key] when there is one of type [T].
 */
inline fun <reified T> Intent.getExtraOrNull(key: String): T? = extras?.get(key) as? T

inline fun <T> T?.whenPresent(block: (T) -> Unit) {
    if (this != null) block(this)
}

/**
 * Ends this screen with RESULT_OK, back to home; a screen opened on its own (from a notification)
 * starts the app, which routes a signed-in user home.
 */
fun Activity.finishAndGoHome() {
    if (isTaskRoot) {
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
    setResult(Activity.RESULT_OK)
    finish()
}

/**
 * "app-and-browser" → "APP_AND_BROWSER".
 */
fun String.formatForScreenName(): String = replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT)

fun runAction(action: () -> Unit) = action()

/**
 * Schedules the next proof-of-profile run [delayHours] hours from now, on any network.
 */
fun scheduleJob(context: Context, delayHours: Long) {
    val jobInfo = JobInfo.Builder(PROOF_OF_PROFILE_JOB_ID, ComponentName(context, ProofOfProfileService::class.java))
        .setMinimumLatency(TimeUnit.HOURS.toMillis(delayHours))
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        .build()
    (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)
}

private const val PROOF_OF_PROFILE_JOB_ID = 1001

/**
 * Tracks the new profile items of the survey [attributeValue] and sends the profile update.
 */
fun Context.syncAttributeValue(attributeValue: String) {
    OneShotService.enqueue(this, Intent()
        .putExtra("EXTRA_ARGUMENTS_BUNDLE_TYPE", "EXTRA_ARGUMENTS_MYDATA_SURVEY_NETWORK_SYNC_ACTION")
        .putExtra("EXTRA_ARGUMENTS_SURVEY_REFERENCE_ATTRIBUTE_VALUE", attributeValue))
}

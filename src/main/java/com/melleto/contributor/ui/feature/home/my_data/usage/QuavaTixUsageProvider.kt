package com.melleto.contributor.ui.feature.home.my_data.usage

import android.app.NotificationManager
import android.content.Context
import com.melleto.contributor.base.ContributorApplication
import com.quavatix.usagemonitor.android.UMSDK

/**
 * The app's side of the usage-monitoring SDK: hands it the application context and cancels the
 * permission reminders once a permission is granted.
 */
class QuavaTixUsageProvider : UMSDK.UsageProvider {
    override val context: Context get() = ContributorApplication.instance

    fun cancelAccessibilityPermissionNotification(context: Context) = cancel(context, NOTIFICATION_ACCESSIBILITY)
    fun cancelVPNPermissionNotification(context: Context) = cancel(context, NOTIFICATION_VPN)
    fun cancelInstallCertificateNotification(context: Context) = cancel(context, NOTIFICATION_CERTIFICATE)

    private fun cancel(context: Context, id: Int) =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)

    companion object {
        const val NOTIFICATION_ACCESSIBILITY = 3001
        const val NOTIFICATION_VPN = 3002
        const val NOTIFICATION_CERTIFICATE = 3003
    }
}

/*
 * Sets up the application process. It wraps the base context in the user's preferred locale, then
 * in onCreate stores the singleton instance and starts network monitoring, attribution, the
 * LinkedIn and Twitter SDKs, the usage measurement SDK in the main process, and Freshchat. The
 * companion object holds the instance, a lazily fetched Freshchat handle and the usage provider,
 * and other classes reach them through its accessors. Two local broadcast receivers listen for
 * Freshchat's unread-count and restore-id events and are registered at the end of onCreate. The
 * order in onCreate matters because later steps read state assigned by earlier ones.
 */
package com.melleto.contributor.base

import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatCallbackStatus
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.FreshchatNotificationConfig
import com.kusu.linkedinlogin.Linkedin
import com.melleto.contributor.ext.toSdkKey
import com.melleto.contributor.helper.LocaleConfigHelper
import com.melleto.contributor.helper.LocaleManager
import com.melleto.contributor.production.R
import com.melleto.contributor.ui.feature.home.my_data.usage.QuavaTixUsageProvider
import com.melleto.contributor.utils.network_connectivity_monitor.NetworkMonitorInitializer
import com.quavatix.usagemonitor.android.UMSDK
import com.twitter.sdk.android.core.Twitter
import logging.Logger

class ContributorApplication : Application() {

    /**
     * Created on the first getHelper call with the application itself as context, and reused
     * afterwards.
     */
    private val helperLazy: Lazy<LocaleConfigHelper> = lazy {
        LocaleConfigHelper(this)
    }

    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before this application has a base context, so the helper is
        // built from base rather than from this.
        val helper = LocaleConfigHelper(base)
        // Every resource lookup through the application context then uses the preferred locale
        // code instead of the system default.
        val context = LocaleManager.wrapContext(base, helper.getPrefLocaleCode())
        super.attachBaseContext(context)
    }

    fun getHelper(): LocaleConfigHelper {
        return helperLazy.value
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first because initNetworkMonitor passes instance, and the lateinit would throw
        // if it were read before this line.
        instance = this

        //Initializing Reality Mine Usage Provider
        quavaTixProvider = QuavaTixUsageProvider()

        //Initializing Network Monitor
        initNetworkMonitor()

        initAppsFlyer()

        initLinkedIn()

        //Initializing twitter sdk
        initTwitter()

        // onCreate runs in every process of the app, so this limits the start to the one UMSDK
        // reports as main; quavaTixProvider is already assigned above.
        if (UMSDK.isMainProcess()) {
            startQuavaTix()
        }

        initFreshChat()
        // Runs after initFreshChat, so the receivers are registered only after the SDK has been
        // configured.
        registerReceivers()

    }

    private val unreadCountReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Asks Freshchat for the unread count asynchronously and passes the status and count
            // to onUnreadCount.
            Freshchat.getInstance(applicationContext).getUnreadCountAsync { status, unreadCount ->
                onUnreadCount(status, unreadCount)
            }

        }

        fun onUnreadCount(status: FreshchatCallbackStatus?, msgCount: Int) {
        }
    }


    private val restoreIdReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //User Restore ID is generated
            var restoreid = Freshchat.getInstance(applicationContext).user.restoreId
            Log.d("restoreId", "onReceive: " + restoreid)
        }
    }

    /**
     * Registration and unregistration both go through this accessor, so both reach the same
     * process-wide manager.
     */
    fun getLocalBroadcastManager(): LocalBroadcastManager =
        LocalBroadcastManager.getInstance(applicationContext)

    fun initFreshChat() {
        val config =
            FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY")

        config.setDomain("msdk.eu.freshchat.com")
        config.setCameraCaptureEnabled(true)
        config.setGallerySelectionEnabled(true)
        config.setResponseExpectationEnabled(true)
        config.setTeamMemberInfoVisible(true)
        config.setUserEventsTrackingEnabled(true)

        // Both SDK calls go through the companion's cached handle, and the null check guards each
        // use separately.
        if (getOrInitFreshChat(applicationContext) != null) {
            getOrInitFreshChat(applicationContext)!!.init(config)

        }

        // Builds an android.resource URI from the package name and the raw resource id of the
        // notification sound.
        val customSound =
            Uri.parse("android.resource://" + applicationContext.getPackageName() + "/" + R.raw.notification_sound)

        // Notifications use the app's small icon, the custom sound and maximum importance.
        val notificationConfig = FreshchatNotificationConfig()
            .setSmallIcon(R.drawable.ic_notification)
            .setNotificationSoundEnabled(true)
            .setNotificationSound(customSound)
            .setImportance(NotificationManager.IMPORTANCE_MAX)

        if (getOrInitFreshChat(applicationContext) != null) {
            getOrInitFreshChat(applicationContext)!!.setNotificationConfig(notificationConfig)
        }
    }


    fun initAppsFlyer() {
        val conversionDataListener = ConversionListener()

        // init registers the conversion listener before start begins tracking for this
        // application.
        AppsFlyerLib.getInstance()
            .init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, applicationContext)
        AppsFlyerLib.getInstance().start(this)
    }

    /*AppsFlyer*/
    class ConversionListener : AppsFlyerConversionListener {
        /**
         * Each callback only logs, and a null map leaves nothing to log.
         */
        override fun onConversionDataSuccess(conversionDataMap: Map<String, Any>?) {
            conversionDataMap?.entries?.forEach { entry ->
                Logger.debug("conversion_attribute:  ${entry.key} = ${entry.value}")
            }
        }

        override fun onConversionDataFail(errorMessage: String?) {
            Logger.debug("error onAttributionFailure :  $errorMessage")
        }

        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
            attributionData?.entries?.forEach { entry ->
                Logger.debug("onAppOpen_attribute: ${entry.key} = ${entry.value}")
            }
        }

        override fun onAttributionFailure(errorMessage: String?) {
            Logger.debug("error onAttributionFailure :  $errorMessage")
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        //Destroy receivers
        getLocalBroadcastManager().unregisterReceiver(unreadCountReceiver)
        getLocalBroadcastManager().unregisterReceiver(restoreIdReceiver)
    }

    fun registerReceivers() {
        // These are the action names of the Freshchat SDK broadcasts for unread-count changes and
        // restore-id generation, and each filter is paired with one receiver.
        val unreadFilter = IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged")
        val restoreFilter = IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated")

        getLocalBroadcastManager().registerReceiver(restoreIdReceiver, restoreFilter)
        getLocalBroadcastManager().registerReceiver(unreadCountReceiver, unreadFilter)
    }


    companion object {
        /**
         * Set once in onCreate, and reading it before then throws; the private setter keeps other
         * classes from replacing it.
         */
        lateinit var instance: ContributorApplication
            private set
        private var freshChat: Freshchat? = null

        private lateinit var quavaTixProvider: QuavaTixUsageProvider

        /**
         * Fetches the Freshchat instance on the first call and returns the cached one afterwards,
         * whatever context later callers pass.
         */
        fun getOrInitFreshChat(context: Context): Freshchat? {
            if (freshChat == null)
                freshChat = Freshchat.getInstance(context)
            return freshChat
        }

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate assigns the
         * provider.
         */
        fun getQuavaTixProvider(): QuavaTixUsageProvider {
            return quavaTixProvider
        }
    }


    fun initNetworkMonitor() {
        // Uses the companion's instance, which onCreate assigns before calling this.
        NetworkMonitorInitializer.initialize(instance)
    }

    /**
     * The client id, secret, redirect URL and state come from string resources, and only the
     * r_liteprofile scope is requested.
     */
    fun initLinkedIn() {
        //Initializing Linkedin SDK
        Linkedin.initialize(
            applicationContext,
            getString(R.string.linked_in_client_id),
            getString(R.string.linked_in_client_secret),
            getString(R.string.linked_in_redirect_url),
            getString(R.string.state_value), listOf("r_liteprofile")
        )
    }

    fun startQuavaTix() {
        Logger.info("Start Reality")
        // Needs quavaTixProvider assigned in onCreate; the lateinit throws if this is called
        // before that.
        UMSDK.onAppStart("measure".toSdkKey(), quavaTixProvider)
    }

    fun initTwitter() {
        Twitter.initialize(this)
    }
}

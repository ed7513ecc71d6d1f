/*
 * Keeps the passive settings store: its key names, its default values and the sets of server URLs
 * for each server group. On first use the object writes its defaults through a
 * PersistentSettingsWriter, and carries the server group, device GUID and install referrer over
 * from what is already stored. getServerUrls turns a server group id into key/URL pairs.
 * putServerUrls feeds those pairs to the writer while defaults are built, and updateUrls feeds
 * them when the group is switched later. Callers read values through the inherited getters, and
 * observers learn which keys changed through postSettingsChangedEvent.
 */
package com.quavatix.usagemonitor.android.settings

import android.os.Build
import com.quavatix.usagemonitor.android.core.AppConfig
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Class to provide type-safe (Strongly Typed) handling of passive settings
 */
internal object PassiveSettings : BaseSettings<SettingsObserver>("UMSettings") {

    /**
     * Names of the keys that passive settings are stored under. Each constant's prefix (BOOL_,
     * INT_, LONG_, STR_) matches the typed put call that createDefaults uses for it, so read and
     * write each key with that same type. The string value, not the constant name, is what gets
     * persisted. The two differ for some keys, such as STR_SERVER_GROUP_ID, and changing a string
     * leaves any value saved under the old string out of reach of this key.
     */
    object PassiveKeys {

        const val BOOL_VPN_ENABLED = "vpnEnabled"
        const val BOOL_USE_FINE_ACCURACY_LOCATION = "locationUseFineAccuracy"
        const val INT_APP_MONITOR_POLL_INTERVAL = "appMonitorAppPollInterval"
        const val INT_LOCATION_POLL_INTERVAL = "locationPollInterval"
        const val INT_LOCATION_CELL_BUFFER_LENGTH = "locationCellBufferLength"
        const val INT_LOCATION_CELL_CHANGE_MIN_INTERVAL = "locationCellChangeMinInterval"
        const val BOOL_LOCATION_FIX_ON_CELL_CHANGE = "locationFixOnCellChange"
        const val BOOL_LOCATION_PAUSE_WHEN_CAMPED_ON_WIFI = "locationPauseWhenCampedOnWifi"
        const val INT_LOCATION_MIN_BATTERY_LEVEL = "locationMinBatteryLevel"

        const val BOOL_VPN_ON_DEVICE_CERTIFICATE_INSTALLED = "vpnOnDeviceCertificateInstalled"
        const val STR_VPN_ON_DEVICE_CERTIFICATE = "vpnOnDeviceCertificate"
        const val STR_VPN_WHITELISTED_ANDROID_APPS = "vpnWhitelistedAndroidApps"
        const val BOOL_VPN_POWER_MANAGER_ENABLED = "vpnPowerManagerEnabled"
        const val STR_PII_SCRUB_DOMAIN_ONLY_URLS = "piiScrubDomainOnlyUrls"
        const val STR_VPN_REQUEST_BODY_WHITELIST = "webRequestBodyWhiteList"
        const val STR_VPN_RESPONSE_BODY_WHITELIST = "webResponseBodyWhiteList"
        const val STR_VPN_DISALLOWED_ANDROID_APPS = "vpnDisallowedAndroidApps"
        const val STR_VPN_ON_DEVICE_SSL_WHITELIST = "vpnOnDeviceAndroidSslWhitelist"
        const val STR_VPN_ON_DEVICE_CAPTURE_EXTRA_HEADERS = "vpnOnDeviceAndroidCaptureExtraHeaders"
        const val INT_VPN_MAX_PERMISSION_REJECTED_COUNT = "vpnMaxPermissionRejectedCount"
        const val STR_TAG_MEASUREMENT_TARGET_HOST_REGEX = "tagMeasurementTargetHostRegex"
        const val STR_TAG_MEASUREMENT_TRACKER_DOMAIN_MAP = "tagMeasurementTrackerDomainMap"
        const val STR_TAG_MEASUREMENT_OPT_IN_DOMAIN_MAP = "tagMeasurementOptInDomainMap"
        const val STR_TAG_MEASUREMENT_REDIRECT_HOST = "tagMeasurementRedirectHost"


        const val INT_SETTINGS_INTERVAL = "settingsInterval"
        const val INT_HEARTBEAT_INTERVAL = "heartbeatInterval"
        const val BOOL_ENABLE_ACCESSIBILITY_SERVICE =
            "enableAccessibilityService"
        const val STR_ACCESSIBILITY_RULES_URL = "accessibilityRulesUrl"
        const val STR_ACCESSIBILITY_RULES = "accessibilityRules"
        const val INT_ACCESSIBILITY_MAX_EVENT_AGE = "accessibilityMaxEventAge"
        const val STR_FAQ_URL = "faqUrl"
        const val INT_DISPLAY_BRIGHTNESS_POLL_INTERVAL = "displayBrightnessPollInterval"
        const val INT_DISPLAY_BRIGHTNESS_VALUE_THRESHOLD = "displayBrightnessValueThreshold"
        const val INT_CPU_POLL_INTERVAL = "cpuPollInterval"
        const val LONG_JITTER_THRESHOLD = "jitterThreshold"

        const val INT_ACR3_MODE = "acr3Mode"
        const val STR_ACR3_ACCESS_KEY = "acr3AccessKey"
        const val STR_ACR3_ACCESS_SECRET = "acr3AccessSecret"
        const val STR_ACR3_HOST = "acr3Host"
        const val STR_ACR3_DATABASE_IV_URL = "acr3DatabaseIvUrl"
        const val STR_ACR3_DATABASE_DF_URL = "acr3DatabaseDfUrl"
        const val STR_ACR3_DATABASE_OP_URL = "acr3DatabaseOpUrl"
        const val STR_ACR4_DEVICE_ID = "acr4DeviceId"
        const val STR_ACR4_LICENCE = "acr4Licence"
        const val STR_ACR_APP_BLACKLIST = "acrAndroidAppBlacklist"
        const val STR_KEYWORD_SEARCH_URL_REGEX = "keywordSearchUrlRegex"
        const val STR_KEYWORD_SEARCH_INPUT_URL = "keywordSearchInputUrl"
        const val STR_KEYWORD_SEARCH_MIME_TYPE_REGEX = "keywordSearchMimeTypeRegex"
        const val BOOL_ENABLE_KEYWORD_SEARCH = "enableKeywordSearch"
        const val BOOL_ENABLE_BROWSER_LAUNCHER = "enableBrowserLauncher"
        const val INT_BROWSER_LAUNCHER_INTERVAL = "browserLauncherInterval"
        const val STR_BROWSER_LAUNCHER_URL = "browserLauncherUrl"
        const val BOOL_BROWSER_LAUNCHER_ON_REGISTRATION = "browserLauncherOnRegistration"
        const val BOOL_APP_MONITOR_LIGHT_MODE = "appMonitorLightMode"


        const val BOOL_HELP_ENABLED = "helpEnabled"
        const val STR_COUNTRY_CODE = "countryCode"
        const val STR_LANGUAGE_CODE = "languageCode"
        const val STR_USER_SELECTABLE_LANGUAGES = "userSelectableLanguages"

        const val INT_DGP_INTERVAL = "dgpInterval"
        const val INT_DGP_UPLOAD_INTERVAL = "dgpUploadIntervalNonroaming"
        const val STR_DGP_UPLOAD_URL = "urlDgpUpload"
        const val LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD = "dgpUploadFileSizeThreshold"

        /**
         * isRegistered counts a non-empty value under this key as proof of registration;
         * createDefaults never writes it.
         */
        const val STR_PASSIVE_CLIENT_KEY = "clientId"
        /**
         * createDefaults resets this to 0, and getSettingsRevision returns it.
         */
        const val INT_PASSIVE_SETTINGS_REVISION = "revision"

        const val STR_SUPPORT_PASSCODE = "supportPasscode"
        const val STR_SUPPORT_PHONE_NUMBER = "supportPhoneNumber"
        const val STR_SUPPORT_EMAIL = "supportEmail"
        const val BOOL_SUPPORT_SCREEN_ENABLED = "supportScreenEnabled"

        const val STR_PRIVACY_POLICY_URL = "privacyPolicyUrl"
        const val STR_TERMS_URL = "termsUrl"
        const val STR_LICENCE_URL = "licenceUrl"

        const val STR_GET_SETTINGS_URL = "urlGetSettings"
        const val STR_REGISTRATION_URL = "urlRegistration"
        /**
         * One of the three values createDefaults reads before it writes, so it survives a reset
         * that clears the store.
         */
        const val STR_DEVICE_ID_GUID = "deviceIdGuid"

        const val STR_CUSTOMER_PUBLIC_KEY = "customerPublicKey"
        const val STR_CUSTOMER_PUBLIC_KEY_FILE_NAME = "customerPublicKeyFileName"
        const val BOOL_DISABLE_RE_REGISTRATION = "disableReRegistration"
        const val BOOL_DISABLE_UPLOAD_BUTTON_AND_TEXT = "disableUploadButtonAndText"
        const val BOOL_DEACTIVATE_DEVICE = "deactivateDevice"

        const val BOOL_PRIVACY_MODE_ENABLED = "privacyModeEnabled"

        const val INT_MEDIA_MONITOR_BROWSER_SERVICE_POLL_INTERVAL =
            "mediaMonitorBrowserServicePollInterval"

        const val STR_DASHBOARD_URL_LABEL = "dashboardUrlLabel"
        const val STR_PING_URL = "pingUrl"
        const val STR_USER_FAMILY_MEMBERS = "userFamilyMembers"
        const val INT_PERSON_GOOGLE_ACCOUNTS_POLL_INTERVAL = "personGoogleAccountsPollInterval"

        const val INT_NETWORK_REQUIRED_SIGNAL_STRENGTH_CHANGE =
            "networkRequiredSignalStrengthChange"
        const val INT_NETWORK_REQUIRED_TIME_SINCE_SIGNAL_STRENGTH_CHANGE =
            "networkRequiredTimeSinceSignalStrengthChange"
        const val INT_POWER_REQUIRED_BATTERY_LEVEL_CHANGE = "powerRequiredBatteryLevelChange"

        const val INT_PASSIVE_NETWORK_WIFI_INTERVAL = "networkPassiveWifiInterval"

        const val INT_TRAFFIC_STATS_POLL_INTERVAL = "networkTrafficStatsPollInterval"
        const val INT_TRAFFIC_STATS_LONG_TERM_THRESHOLD = "networkTrafficStatsLongTermThreshold"
        const val INT_TRAFFIC_STATS_SHORT_TERM_THRESHOLD = "networkTrafficStatsShortTermThreshold"
        const val BOOL_ANDROID_APP_REPORT_INSTALLED_APPS = "androidAppReportInstalledApps"
        const val BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION = "androidPromptForUsageStatsPermission"
        const val BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION_NOTIFICATION =
            "androidPromptForUsageStatsPermissionNotification"

        const val LONG_LAST_BROWSER_LAUNCHER_NOTIFICATION_TIME =
            "lastBrowserLauncherNotificationTime"
        const val STR_BROWSER_LAUNCHER_NOTIFICATION_TITLE = "browserLauncherNotificationTitle"
        const val STR_BROWSER_LAUNCHER_NOTIFICATION_TEXT = "browserLauncherNotificationText"

        const val STR_DASHBOARD_URL = "dashboardUrl"

        const val BOOL_PAUSE_MONITORING_ON_LEGALS_URL_CHANGE =
            "pauseMonitoringOnLegalsUrlChange"

        const val BOOL_ONBOARDING_REQUIRE_BACKGROUND_RUNNING =
            "androidOnboardingRequireBackgroundRunning"
        const val BOOL_ONBOARDING_REQUIRE_BATTERY_OPTIMISATION =
            "androidOnboardingRequireBatteryOptimisation"
        const val BOOL_ONBOARDING_REQUIRE_AUTO_START =
            "androidOnboardingRequireAutoStart"
        const val BOOL_ONBOARDING_REQUIRE_LOCK_THE_APP =
            "androidOnboardingRequireLockTheApp"

        const val INT_MIN_API_LEVEL_FOR_ACCESSIBILITY =
            "androidMinAPILevelForAccessibility"

        const val INT_MIN_API_LEVEL_FOR_USAGE_STATS =
            "androidMinAPILevelForUsageStats"

        const val INT_USAGE_STATS_MAXIMUM_STITCHING_INTERVAL =
            "androidUsageStatsMaximumStitchingInterval"

        const val INT_APP_RUNNING_NOTIFICATION_PRIORITY =
            "androidAppRunningNotificationPriority"
        const val BOOL_PROMPT_FOR_ACCESSIBILITY_SERVICE_RESTART =
            "androidPromptForAccessibilityServiceRestart"
        const val STR_EXCLUDE_FROM_RECENTS_PATTERN =
            "androidExcludeFromRecentsPattern"

        const val STR_PROMPT_FOR_BACKGROUND_RUNNING_PATTERN =
            "androidPromptForBackgroundRunningPattern"
        const val STR_PROMPT_TO_IGNORE_BATTERY_OPTIMISATION_PATTERN =
            "androidPromptToIgnoreBatteryOptimisationPattern"
        const val STR_PROMPT_FOR_AUTO_START_PATTERN =
            "androidPromptForAutoStartPattern"
        const val STR_PROMPT_TO_LOCK_TO_RECENTS_SCREEN_PATTERN =
            "androidPromptToLockToRecentsScreenPattern"

        const val STR_SHOW_SWIPE_AWAY_WARNING_PATTERN =
            "androidShowSwipeAwayWarningPattern"

        const val BOOL_SHOW_APP_UPGRADE_AVAILABLE = "androidShowAppUpdateAvailable"

        /**
         * Carried across createDefaults the same way as the device GUID.
         */
        const val STR_INSTALL_REFERRER = "installReferrer"

        const val INT_PLAY_STORE_REVIEW_PROMPT_INTERVAL = "androidPlayStoreReviewPromptInterval"
        const val BOOL_PLAY_STORE_REVIEW_PROMPT_IMMEDIATELY = "androidPlayStoreReviewPromptImmediately"

        const val BOOL_SURVEYS_ENABLED = "surveysEnabled"
        const val STR_BUNDLE_SLUG = "bundle_slug"
        const val STR_DISPLAY_NAME = "displayName"
        const val STR_USER_EMAIL_ADDRESS = "userEmailAddress"
        const val STR_WEB_ACCESSIBILITY_PARAMS_FOR_BROWSER_URL =
            "webAccessibilityParamsForBrowserUrl"

        const val BOOL_ACCESSIBILITY_USE_SMART_NODE_REFRESH =
            "accessibilityUseSmartNodeRefresh"
        const val STR_WEB_HTTPS_DONT_ENCRYPT_FOR_URL =
            "webHttpsDontEncryptForUrl"

        const val BOOL_ANDROID_IGNORE_LOCATION_PERMISSION_FOR_NETWORK =
            "androidIgnoreLocationPermissionForNetwork"

        const val BOOL_ABOUT_PAGE_SHOW_PANELIST_ID = "aboutPageShowPanelistId"

        const val STR_HOME_NETWORK_URL = "urlHomeNetwork"
        const val STR_HOME_NETWORK_MATCH_STRING = "homeNetworkMatchString"
        /**
         * Holds the server group id that is passed to getServerUrls, not a URL. Both getServerUrls
         * and createDefaults write it.
         */
        const val STR_SERVER_GROUP_ID = "serverDomainUrl"
        const val STR_IPV4_DETECT_URL = "ipv4DetectUrl"
        const val STR_IPV6_DETECT_URL = "ipv6DetectUrl"

        const val STR_APP_STRINGS_URL = "appStringsUrl"

        const val STR_PANELIST_ID = "panelistId"
        const val STR_PROV_ID = "provId"

        const val STR_TIME_SYNC_URL = "timeSyncUrl"
        const val STR_IN_APP_MESSAGING_SUBSCRIBE_URL = "inAppMessagingSubscribeUrl"
        const val STR_IN_APP_MESSAGING_STATUS_URL = "inAppMessagingStatusUrl"
    }


    /**
     * Runs the first time the object is accessed, so defaults are written before any member can be
     * used. clearFirst is false here, so keys that createDefaults does not name keep their stored
     * values.
     */
    init {
        createDefaults(false)
    }

    /**
     * Builds the key/URL pairs for one server group. The group id pair comes first for every
     * input. Each of the two known ids then adds six more pairs: time sync, registration,
     * settings, DGP upload, and the two in-app messaging endpoints. Any other id, including an
     * empty string, is logged as an error and yields a one-element list with only the group id, so
     * callers that write the result write no URL keys.
     */
    fun getServerUrls(serverGroupId: String): List<Pair<String, String>> {

        // The capacity is only the starting size. A known group adds seven entries, and the list
        // grows to fit them.
        val serverUrls = ArrayList<Pair<String, String>>(5)

        // These are always the same
        serverUrls.add(Pair(PassiveKeys.STR_SERVER_GROUP_ID, serverGroupId))

        // Matching uses exact, case-sensitive string equality, so an id with different case or
        // added whitespace falls through to the else branch.
        when (serverGroupId) {
            "www.monitor.example" -> {
                serverUrls.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.prod-backend.example"))
                serverUrls.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://api.vendor.example/v1/registration"))
                serverUrls.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api.vendor.example/v1/settings"))
                serverUrls.add(Pair(PassiveKeys.STR_DGP_UPLOAD_URL, "https://upload.monitor.example/v1/dgp"))
                serverUrls.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL, "https://api.prod-backend.example/v1/pubnub-gateway/subscribe"))
                serverUrls.add(Pair(PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL, "https://api.prod-backend.example/v1/inapp-messaging/statuses"))
            }
            "dev.monitor.example" -> {
                serverUrls.add(Pair(PassiveKeys.STR_TIME_SYNC_URL, "https://time.dev-backend.example"))
                serverUrls.add(Pair(PassiveKeys.STR_REGISTRATION_URL, "https://api-dev.dev-backend.example/v1/registration"))
                serverUrls.add(Pair(PassiveKeys.STR_GET_SETTINGS_URL, "https://api-dev.dev-backend.example/v1/settings"))
                serverUrls.add(
                    Pair(
                        PassiveKeys.STR_DGP_UPLOAD_URL,
                        "https://api.dev-backend.example/v1/dgp"
                    )
                )
                serverUrls.add(
                    Pair(
                        PassiveKeys.STR_IN_APP_MESSAGING_SUBSCRIBE_URL,
                        "https://secondary-api-dev.dev-backend.example/v1/pubnub-gateway/subscribe"
                    )
                )
                serverUrls.add(
                    Pair(
                        PassiveKeys.STR_IN_APP_MESSAGING_STATUS_URL,
                        "https://secondary-api-dev.dev-backend.example/v1/inapp-messaging/statuses"
                    )
                )
            }
            else -> {
                RMLog.logE("PassiveSettings.getServerUrls - unknown server id: $serverGroupId")
            }
        }

        return serverUrls;
    }

    /**
     * A member extension on the writer, callable where PassiveSettings is in scope, so
     * createDefaults can queue the URL set in the same batch as its other defaults. A null or
     * empty group falls back to AppConfig's default group id, so a missing stored group still gets
     * a URL set. The pairs are only queued on the writer, and they reach the store when the caller
     * saves.
     */
    fun PersistentSettingsWriter.putServerUrls(
        serverGroupId: String?
    ) {
        val serverUrls =
            if (serverGroupId.isNullOrEmpty()) PassiveSettings.getServerUrls(
                AppConfig.instance.defaultServerGroupId()
            ) else PassiveSettings.getServerUrls(
                serverGroupId
            )

        // Each pair is logged at verbose level as it is queued.
        for (kv in serverUrls) {
            this.putString(kv.first, kv.second)
            RMLog.logV("setDefault ${kv.first} = ${kv.second}")
        }
    }

    /**
     * Queues every default on one writer and saves once at the end. The server group, device GUID
     * and install referrer are read first and written back, so they outlive a clearing reset. The
     * URL set then follows the resolved group. Every other key listed here gets a fixed value.
     */
    override fun createDefaults(clearFirst: Boolean) {


        val editor = PersistentSettingsWriter(persistentStore)


        // Read before anything is written, so the current group carries over; it is null when
        // unset.
        var serverDomainUrl: String? = getString(PassiveKeys.STR_SERVER_GROUP_ID)

        // We need these three to be carried over from the old one
        val deviceGuid = getString(PassiveKeys.STR_DEVICE_ID_GUID)
        val installReferrer = getString(PassiveKeys.STR_INSTALL_REFERRER)

        // Development builds use the production group unless the dev group is already set
        if (AppConfig.instance.isDevelopment() && serverDomainUrl != "dev.monitor.example") {
            // Example: a development build with no stored group, or with the production group,
            // ends up on the production group, while one already on the dev group keeps it.
            // Non-development builds keep whatever was stored, even null.
            serverDomainUrl =
                "www.monitor.example"
        }


        // The carried values were read above, before this clear, so a full reset still writes them
        // back below.
        if (clearFirst) {
            editor.clear()
        }
        // A null group is written as an empty string here. putServerUrls then queues
        // STR_SERVER_GROUP_ID again with the group it resolved, which for null or empty is the
        // AppConfig default.
        editor.putString(PassiveKeys.STR_SERVER_GROUP_ID, serverDomainUrl ?: "")
        editor.putString(PassiveKeys.STR_DEVICE_ID_GUID, deviceGuid ?: "")
        editor.putString(PassiveKeys.STR_INSTALL_REFERRER, installReferrer ?: "")

        editor.putServerUrls(serverDomainUrl)

        // The revision starts at 0, and getSettingsRevision returns this until a later write
        // changes it.
        editor.putInt(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION, 0)
        editor.putBoolean(PassiveKeys.BOOL_HELP_ENABLED, true)

        editor.putBoolean(PassiveKeys.BOOL_ONBOARDING_REQUIRE_BACKGROUND_RUNNING, true)
        editor.putBoolean(PassiveKeys.BOOL_ONBOARDING_REQUIRE_BATTERY_OPTIMISATION, true)
        editor.putBoolean(PassiveKeys.BOOL_ONBOARDING_REQUIRE_AUTO_START, true)
        editor.putBoolean(PassiveKeys.BOOL_ONBOARDING_REQUIRE_LOCK_THE_APP, true)

        editor.putBoolean(PassiveKeys.BOOL_PROMPT_FOR_USAGE_STATS_PERMISSION, true)

        editor.putBoolean(PassiveKeys.BOOL_SUPPORT_SCREEN_ENABLED, true)


        editor.putInt(PassiveKeys.INT_ACCESSIBILITY_MAX_EVENT_AGE, 2000)

        editor.putInt(PassiveKeys.INT_ACR3_MODE, 1)
        editor.putInt(PassiveKeys.INT_APP_MONITOR_POLL_INTERVAL, 10)
        editor.putInt(PassiveKeys.INT_APP_RUNNING_NOTIFICATION_PRIORITY, 3)
        editor.putInt(PassiveKeys.INT_BROWSER_LAUNCHER_INTERVAL, 604800)
        editor.putInt(PassiveKeys.INT_CPU_POLL_INTERVAL, 2)
        editor.putInt(PassiveKeys.INT_DGP_INTERVAL, 1800)
        editor.putInt(PassiveKeys.INT_DGP_UPLOAD_INTERVAL, 3600)
        editor.putInt(PassiveKeys.INT_DISPLAY_BRIGHTNESS_POLL_INTERVAL, 0)
        editor.putInt(PassiveKeys.INT_DISPLAY_BRIGHTNESS_VALUE_THRESHOLD, 1)
        editor.putInt(PassiveKeys.INT_HEARTBEAT_INTERVAL, 900)
        editor.putInt(PassiveKeys.INT_LOCATION_POLL_INTERVAL, 30)
        editor.putInt(PassiveKeys.INT_MEDIA_MONITOR_BROWSER_SERVICE_POLL_INTERVAL, 5)
        editor.putInt(
            PassiveKeys.INT_MIN_API_LEVEL_FOR_ACCESSIBILITY,
            Build.VERSION_CODES.KITKAT
        ) // KITKAT is API 19
        editor.putInt(
            PassiveKeys.INT_MIN_API_LEVEL_FOR_USAGE_STATS,
            Build.VERSION_CODES.LOLLIPOP
        ) // LOLLIPOP is API 21
        editor.putInt(PassiveKeys.INT_NETWORK_REQUIRED_SIGNAL_STRENGTH_CHANGE, 5)
        editor.putInt(
            PassiveKeys.INT_NETWORK_REQUIRED_TIME_SINCE_SIGNAL_STRENGTH_CHANGE,
            300
        )
        editor.putInt(PassiveKeys.INT_PASSIVE_NETWORK_WIFI_INTERVAL, 0)
        editor.putInt(PassiveKeys.INT_PERSON_GOOGLE_ACCOUNTS_POLL_INTERVAL, 900)
        editor.putInt(PassiveKeys.INT_POWER_REQUIRED_BATTERY_LEVEL_CHANGE, 5)
        editor.putInt(PassiveKeys.INT_SETTINGS_INTERVAL, 3600)
        editor.putInt(PassiveKeys.INT_USAGE_STATS_MAXIMUM_STITCHING_INTERVAL, 1000)
        editor.putInt(PassiveKeys.INT_VPN_MAX_PERMISSION_REJECTED_COUNT, 3)
        editor.putLong(PassiveKeys.LONG_DGP_UPLOAD_FILE_SIZE_THRESHOLD, 51200)

        editor.putLong(PassiveKeys.LONG_JITTER_THRESHOLD, 2000)
        editor.putLong(PassiveKeys.LONG_LAST_BROWSER_LAUNCHER_NOTIFICATION_TIME, 0)

        // These are written as empty strings, not left absent, so reads return "" and not a
        // missing value.
        editor.putString(PassiveKeys.STR_BROWSER_LAUNCHER_NOTIFICATION_TEXT, "")
        editor.putString(PassiveKeys.STR_BROWSER_LAUNCHER_NOTIFICATION_TITLE, "")
        editor.putString(PassiveKeys.STR_BROWSER_LAUNCHER_URL, "")
        editor.putString(PassiveKeys.STR_DASHBOARD_URL_LABEL, "")
        editor.putString(PassiveKeys.STR_IPV4_DETECT_URL, "https://ipv4detect.prod-backend.example/")
        editor.putString(PassiveKeys.STR_IPV6_DETECT_URL, "https://ipv6detect.prod-backend.example/")
        editor.putString(PassiveKeys.STR_SUPPORT_EMAIL, "support@vendor.example")
        editor.putString(PassiveKeys.STR_SUPPORT_PASSCODE, "0000")
        editor.putString(PassiveKeys.STR_USER_FAMILY_MEMBERS, "")

        // Nothing queued above reaches the persistent store until this save.
        editor.save()
    }

    /**
     * True only when the client id is present and non-empty. createDefaults never sets it, so a
     * fresh store reports false, and a reset with clearFirst true drops an existing registration.
     */
    public fun isRegistered(): Boolean {
        val key = getString(PassiveKeys.STR_PASSIVE_CLIENT_KEY)
        return !(key == null || key.isEmpty())
    }

    /**
     * Reads the revision key that createDefaults sets to 0.
     */
    override fun getSettingsRevision(): Int {
        return getInteger(PassiveKeys.INT_PASSIVE_SETTINGS_REVISION)
    }

    /**
     * Returns the settings URL that the current server group wrote through getServerUrls; it may
     * be null if that key was never set.
     */
    override fun getUrlForSettingsRequest(): String? {
        return getString(PassiveKeys.STR_GET_SETTINGS_URL)
    }

    /**
     * Lists the suffixes of visible keys named "<filterPrefix>.<suffix>". Example: with keys
     * "net.rx", "net.tx" and a hidden "net.id", a filterPrefix of "net" yields ["rx", "tx"], and a
     * key "network" is skipped because the dot is part of the prefix. With no match the result is
     * an empty array; this code never returns null.
     */
    public fun getDgpFilterSpec(filterPrefix: String): Array<String>? {
        val params = ArrayList<String>()
        // The dot is added here, so callers pass the bare prefix without it.
        val prefix = "$filterPrefix."
        val prefixLen = prefix.length

        for (key in persistentStore.keys()) {
            if (key.startsWith(prefix) && !persistentStore.isHidden(key)) {
                // substring drops the prefix and its dot. A key that is exactly "net." therefore
                // adds an empty suffix.
                val param = key.substring(prefixLen)
                params.add(param)
            }
        }
        return params.toTypedArray()
    }

    /**
     * Each registered observer gets the same set of changed keys, in the iteration order of
     * observers. An exception from one observer propagates and skips the observers after it.
     */
    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        for (observer in this.observers) {
            observer.onSettingsChanged(keysAffected)
        }
    }

    /**
     * Updates a predefined set of URLs to point to a different Server URL Group or env
     */
    fun updateUrls(serverGroupId: String) {
        // Unlike putServerUrls, there is no fallback here. An unknown or empty id logs an error,
        // and only the group id key is written.
        val serverUrls = PassiveSettings.getServerUrls(serverGroupId)

        // All pairs go through one writer and are written in a single save, so the group id and
        // its URLs are stored together.
        val editor = PersistentSettingsWriter(persistentStore)
        for (kv in serverUrls) {
            editor.setString(kv.first, kv.second)
            RMLog.logV("set ${kv.first} = ${kv.second}")
        }
        editor.save()
    }

}

/*
 * Keeps the SDK's internal persistent settings in a singleton built on SettingsBase, with the
 * stored key names gathered in the nested InternalKeys object. When the object is first
 * referenced, its init block calls createDefaults(false), which writes the default values without
 * clearing the store. Calling createDefaults(true) clears the store first but carries the
 * autostart-notification flag across the clear. Changes reach listeners through
 * postSettingsChangedEvent, which hands the affected key set to every registered observer.
 * encodeAndSaveTotpSecret turns a raw secret into Base64 text and stores it through the base class
 * editor.
 */
package com.quavatix.usagemonitor.android.settings

import android.util.Base64
import java.util.Date

/**
 * For storing internal settings.
 * Internal setting keys are defined in [InternalKeys].
 */
object InternalSettings : SettingsBase<InternalSettingsObserver>("InternalSettings"){

    /**
     * Every observer receives the same set instance, in the order the observers collection
     * iterates, so an observer that changes the set affects the ones after it.
     */
    override fun postSettingsChangedEvent(keysAffected: MutableSet<String>) {
        for (obs in observers)
            obs.onChanged(keysAffected)
    }

    /**
     * An object's init block runs after the SettingsBase constructor, once per process, so
     * persistentStore is already set up when createDefaults uses it.
     */
    init {
        // Initialise defaults without clearing existing values
        createDefaults(false)
    }

    /**
     * Create defaults
     */
    override fun createDefaults(clearFirst: Boolean) {
        // All the default values below go through this one writer and are applied by the single
        // commit at the end.
        val writer = PersistentSettingsWriter(persistentStore)

        // Keeps the current value across a clear
        val enableAutoStartNotification =  getBoolean(InternalKeys.INTERNAL_BOOL_ENABLE_AUTOSTART_NOTIFICATION)

        // The autostart flag is read before this clear, and that order is what lets it survive;
        // reading it after the clear would lose the user's value.
        if (clearFirst)
            writer.clear()

        writer.putBoolean(InternalKeys.INTERNAL_BOOL_ENABLE_AUTOSTART_NOTIFICATION, enableAutoStartNotification)
        writer.putBoolean(InternalKeys.INTERNAL_SDK_ACTIVATED, true)  // Always activate SDK
        writer.putLong(InternalKeys.INTERNAL_LONG_PRIVACY_MODE_END_TIME, 0)
        writer.putLong(InternalKeys.INTERNAL_LONG_LAST_SET_PRIVACY_MODE_DURATION, 0)
        writer.putInt(InternalKeys.INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT, 0)
        writer.putLong(InternalKeys.INTERNAL_LONG_LAST_DGP_CREATED_VIRTUAL_TIME, 0)
        writer.putLong(InternalKeys.INTERNAL_LONG_LAST_DGP_UPLOAD_VIRTUAL_TIME, 0)
        // This default is the current wall-clock time in milliseconds since the epoch rather than
        // 0, so each reset of the defaults restarts this timestamp from the moment of the reset.
        writer.putLong(InternalKeys.INTERNAL_LONG_LAST_PLAY_STORE_REVIEW_NOTIFICATION_TIME, Date().time)
        writer.putLong(InternalKeys.INTERNAL_LONG_LAST_SETTINGS_DOWNLOAD_VIRTUAL_TIME, 0)
        writer.commit()
    }

    /**
     * Keys of the internal settings
     */
    object InternalKeys {
        /**
         * The prefix of each constant name (LONG, BOOL, STR, INT) gives the type stored under that
         * key, and so which typed getter or put call matches it. Only some of these keys receive a
         * value in createDefaults.
         */
        const val INTERNAL_LONG_PRIVACY_MODE_END_TIME = "privacyModeEndTime"
        const val INTERNAL_LONG_LAST_SET_PRIVACY_MODE_DURATION = "lastSetPrivacyModeDuration"
        const val INTERNAL_BOOL_ENABLE_AUTOSTART_NOTIFICATION = "enableAutostartNotification"
        const val INTERNAL_BOOL_GUEST_MODE_ACTIVE = "guestModeActive"
        const val INTERNAL_SDK_ACTIVATED = "sdkActivated"
        /**
         * Holds the Base64 text written by encodeAndSaveTotpSecret, not the raw bytes.
         */
        const val INTERNAL_STR_BASE_64_ENCODED_TOTP_SECRET_KEY = "totpSec"
        const val INTERNAL_STR_ADVERTISER_ID = "advertiserId"
        const val INTERNAL_STR_IPV4_ADDRESS_EXTERNAL = "ipV4AddressExternal"
        const val INTERNAL_STR_IPV6_ADDRESS_EXTERNAL = "ipV6AddressExternal"
        const val INTERNAL_STR_FIREBASE_TOKEN = "firebaseToken"
        const val INTERNAL_BOOL_APP_UPDATE_AVAILABLE = "appUpdateAvailable"
        const val INTERNAL_STR_IN_APP_MESSAGE_AUTH_KEY = "inAppMessageAuthKey"
        const val INTERNAL_STR_IN_APP_MESSAGE_SUBSCRIBE_KEY = "inAppMessageSubscribeKey"
        const val INTERNAL_STR_IN_APP_MESSAGE_CHANNELS_AS_JSON_ARRAY = "inAppMessageChannelsAsJsonArray"
        const val INTERNAL_STR_IN_APP_MESSAGE_CIPHER_KEY = "inAppMessageCipherKey"
        const val INTERNAL_INT_VPN_PERMISSION_REJECTED_COUNT = "vpnPermissionRejectedCount"
        const val INTERNAL_LONG_LAST_DGP_UPLOAD_VIRTUAL_TIME = "lastDgpUploadVirtualTime"
        const val INTERNAL_LONG_LAST_DGP_CREATED_VIRTUAL_TIME = "lastDgpCreatedVirtualTime"
        const val INTERNAL_LONG_LAST_PLAY_STORE_REVIEW_NOTIFICATION_TIME = "lastPlayStoreReviewNotificationTime"
        const val INTERNAL_BOOL_PLAY_STORE_REVIEW_POSTED = "playStoreReviewPosted"
        const val INTERNAL_LONG_LAST_SETTINGS_DOWNLOAD_VIRTUAL_TIME = "lastSettingsDownloadVirtualTime"

        const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_DISABLE_BATTERY_OPTIMISATION_STEP = "onboardingAttemptedDisableBatteryOptimisationStep"
        const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_BACKGROUND_RUNNING_STEP = "onboardingAttemptedBackgroundRunningStep"
        const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_AUTO_START_STEP = "onboardingAttemptedAutoStartStep"
        const val INTERNAL_BOOL_ONBOARDING_ATTEMPTED_LOCK_THE_APP_STEP = "onboardingAttemptedLockTheAppStep"
        const val INTERNAL_BOOL_ONBOARDING_REPORT_INSTALLED_APPS_PERMISSION_GRANTED = "onboardingReportInstalledAppsPermissionGranted"

        const val INTERNAL_BOOL_ONBOARDING_COMPLETE = "onboardingComplete"
        const val INTERNAL_STR_CURRENT_ONBOARDING_PHASE = "currentOnboardingPhase"

        const val INTERNAL_BOOL_ONBOARDING_PERMISSIONS_PHASE_NEEDED = "onboardingPermissionsPhaseNeeded"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_ANDROID_PERMISSIONS_STEP = "onboardingUserDeclinedAndroidPermissionsStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_USAGE_STATS_STEP = "onboardingUserDeclinedUsageStatsStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_CERTIFICATE_STEP = "onboardingUserDeclinedCertificateStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_INSTALL_VPN_STEP = "onboardingUserDeclinedInstallVpnStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_ACCESSIBILITY_STEP = "onboardingUserDeclinedAccessibilityStep"
        const val INTERNAL_BOOL_ONBOARDING_DATA_COLLECTION_PHASE_NEEDED = "onboardingDataCollectionPhaseNeeded"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_REPORT_INSTALLED_APPS_STEP = "onboardingUserDeclinedReportInstalledAppsStep"
        const val INTERNAL_BOOL_ONBOARDING_KEEP_RUNNING_PHASE_NEEDED = "onboardingKeepRunningPhaseNeeded"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_BATTERY_OPTIMISATION_STEP = "onboardingUserDeclinedBatteryOptimisationStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_BACKGROUND_RUNNING_STEP = "onboardingUserDeclinedBackgroundRunningStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_AUTO_START_STEP = "onboardingUserDeclinedAutoStartStep"
        const val INTERNAL_BOOL_ONBOARDING_USER_DECLINED_LOCK_THE_APP_STEP = "onboardingUserDeclinedLockTheAppStep"
        const val INTERNAL_STR_LAST_KEYWORD_SEARCH_INPUT_URL_LOADED = "lastKeywordSearchInputUrlLoaded"
        const val INTERNAL_STR_LAST_APP_STRINGS_URL_LOADED = "lastAppStringsUrlLoaded"
        const val INTERNAL_STR_LAST_LOADED_ACR3_DATABASE_OP_URL = "lastLoadedAcr3DatabaseOpUrl"
        const val INTERNAL_STR_LAST_LOADED_ACR3_DATABASE_IV_URL = "lastLoadedAcr3DatabaseIvUrl"
        const val INTERNAL_STR_LAST_LOADED_ACR3_DATABASE_DF_URL = "lastLoadedAcr3DatabaseDfUrl"
        const val INTERNAL_BOOL_VPN_PERMISSION_REQUIRED = "vpnPermissionRequired"
        const val INTERNAL_STR_LAST_ACCESSIBILITY_RULES_URL_LOADED = "lastAccessibilityRulesUrlLoaded"
    }

    /**
     * Encodes a byte array to store it and stores it
     */
    fun encodeAndSaveTotpSecret(totpSecret: ByteArray?) : String? {
        // NO_WRAP leaves out line breaks, so the stored value is a single line. A null secret
        // gives null, and then nothing is written.
        val b64 = if (totpSecret == null) null else Base64.encodeToString(totpSecret, Base64.NO_WRAP)
        if (b64 != null) {
            // The editor is read once into a local, so that set and commit act on the same editor
            // object even if the property returns a new one on each read.
            val edit = editor
            edit.set(InternalKeys.INTERNAL_STR_BASE_64_ENCODED_TOTP_SECRET_KEY, b64)
            edit.commit()
        }
        // The encoded text is returned so the caller need not read it back from storage. It is
        // null exactly when the input was null.
        return b64
    }

}

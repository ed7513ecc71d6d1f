/*
 * Groups string constants used as tracking event names, plus nested holders for parameter keys and
 * parameter values. Every value is a compile-time constant in a companion object, so callers read
 * it without making an instance. Some values carry an af_ prefix while the others are plain
 * snake_case names, so the Kotlin name does not always match the recorded string.
 */
package com.melleto.contributor.data.entity

class TrackingEvents {

    /**
     * Renaming a constant keeps its string, but changing a string changes the event name that
     * every caller records.
     */
    companion object {
        const val LOGIN = "af_login"
        const val SIGN_UP_FORM_DISPLAYED = "sign_up_form_displayed"
        const val EMAIL_RESENT = "email_resent"
        const val VALIDATED_EMAIL = "validated_email"
        /**
         * The name and the value differ here: this constant holds "af_tutorial_completion", so
         * search by value when you trace events.
         */
        const val FINISHED_VALIDATION = "af_tutorial_completion"
        const val SIGN_UP_FORM_COMPLETED = "af_complete_registration"
        const val APP_INTRO = "app_intro"
        const val ON_BOARDING = "onboarding_1"
        const val LOCATION_VALIDATION_ERROR = "location_validation_error"
        const val CREATE_OR_LOGIN = "create_or_login"
        const val VALIDATED_PHONE = "validated_phone"
        const val NOTIFICATION_ENABLED = "notifications_enabled"
        const val NOTIFICATION_DISABLED = "notifications_disabled"
        const val AGE_WARNING_DISPLAYED = "age_warning_displayed"
        const val START_LOCATION_VALIDATION_TAPPED = "start_location_validation_tapped"
        const val START_PHONE_VALIDATION_TAPPED = "start_phone_validation_tapped"
        const val WELCOME_CARD_DISPLAYED = "welcome_card_displayed"
        const val START_BASIC_PROFILE_TAPPED = "start_basic_profile_tapped"
        /**
         * The constant holds "af_invite", not a string based on its own name.
         */
        const val FRIEND_REFERED = "af_invite"
        const val RATE_SURVEY = "af_rate"
        /**
         * Each job kind has a started and completed pair, so keep both strings in step when you
         * add a kind.
         */
        const val PAID_DATA_JOB_STARTED = "paid_data_job_started"
        const val PAID_DATA_JOB_COMPLETED = "paid_data_job_completed"
        const val PAID_SURVEY_JOB_COMPLETED = "paid_survey_job_completed"
        const val PAID_SURVEY_JOB_STARTED = "paid_survey_job_started"
        const val SELF_PROFILE_JOB_STARTED = "self_profile_job_started"
        const val SELF_PROFILE_JOB_COMPLETED = "self_profile_job_completed"
        const val MW_PROFILE_JOB_STARTED = "mw_profile_job_started"
        const val MW_PROFILE_JOB_COMPLETED = "mw_profile_job_completed"
        const val SELF_MAINT_JOB_STARTED = "self_maint_job_started"
        const val SELF_MAINT_JOB_COMPLETED = "self_maint_job_completed"
        const val SURVEY_COMPLETED = "survey_completed"
    }

    /**
     * These are parameter key strings, kept apart from the value strings below.
     */
    class AppsFlyerTrackingParams{
        companion object {
            const val SURVEY_ID = "survey_id"
            const val TYPE = "type"
            const val REF = "ref"
        }
    }

    /**
     * These are parameter value strings, kept apart from the keys in AppsFlyerTrackingParams.
     */
    class AppsFlyerTrackingParamsValues{
        companion object {
            const val PROFILE = "profile"
            const val EXTERNAL = "external"
            const val INTERNAL = "internal"
        }
    }
}

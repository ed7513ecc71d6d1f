/*
 * Describes one account as a single object that is both a Room row in the User table and a Gson
 * model for JSON bodies. Each property maps to a column through @ColumnInfo and to a JSON key
 * through @SerializedName, and the two names are set separately, so renaming one leaves the other
 * unchanged. Properties marked @Ignore, such as password, access and refresh, live only in memory
 * and JSON and are never written to or read from the table, so their @ColumnInfo names have no
 * effect. Properties with no @SerializedName, such as email, dob and country, use their Kotlin
 * names as JSON keys under Gson's default naming.
 */
package com.melleto.contributor.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.utils.AppUtils

@Entity(
    tableName = "User"
)
data class User(
    @ColumnInfo(name = "id")
    var id: Int? = null,
    @ColumnInfo(name = "email")
    @PrimaryKey
    var email: String,
    @ColumnInfo(name = "password")
    @Ignore
    var password: String? = null,
    @ColumnInfo(name = "confirm_password")
    @Ignore
    var confirmPassword: String? = null,
    @SerializedName("first_name")
    @ColumnInfo(name = "first_name")
    var firstName: String? = null,
    @SerializedName("last_name")
    @ColumnInfo(name = "last_name")
    var lastName: String? = null,
    @ColumnInfo(name = "dob")
    var dob: String? = null,
    @ColumnInfo(name = "timezone")
    var timezone: String? = null,
    @SerializedName("has_accepted_terms")
    @ColumnInfo(name = "has_accepted_terms")
    @Ignore
    var hasAcceptedTerms: Boolean? = true,
    @ColumnInfo(name = "access")
    @Ignore
    var access: String? = null,
    @ColumnInfo(name = "refresh")
    @Ignore
    var refresh: String? = null,
    @SerializedName("has_validated_email")
    @ColumnInfo(name = "has_validated_email")
    @Ignore
    var hasValidatedEmail: Boolean? = null,
    @SerializedName("has_decided_notifications")
    @ColumnInfo(name = "has_decided_notifications")
    @Ignore
    var hasDecidedNotifications: Boolean? = null,
    @SerializedName("is_receiving_notifications")
    @ColumnInfo(name = "receiving_notifications")
    @Ignore
    var isReceivingNotifications: Boolean? = null,
    @SerializedName("country_of_residence")
    @ColumnInfo(name = "country_of_residence")
    var countryOfResidenceId: String? = null,
    @ColumnInfo(name = "country")
    var country: String? = null,
    @SerializedName("community_slug")
    @Ignore
    var joinCommunitySlug: String? = AppUtils.defaultCommunity.slug,
    @SerializedName("selected_community_slug")
    @ColumnInfo(name = "selected_community_slug")
    var selectedCommunitySlug: String? = null,
    var communities: List<Community?>? = null,
    @ColumnInfo(name = "currency")
    @SerializedName("currency")
    var currency: Currency? = null,
    @ColumnInfo(name = "balance_msr")
    @SerializedName(value = "balance_msr")
    var balanceMSR: Int? = null,
    @ColumnInfo(name = "balance_lcy")
    @SerializedName(value = "balance_lcy")
    var balanceLCY: Float? = null,
    @ColumnInfo(name = "validation_reward_msr")
    @SerializedName(value = "validation_reward_msr")
    var validationRewardMSr: Int? = null,
    @ColumnInfo(name = "balances")
    @SerializedName(value = "balances")
    var balances: List<Balance?>? = null,
    @ColumnInfo(name = "successful_invites")
    @SerializedName(value = "successful_invites")
    var successfulInvites: Int? = null,
    @ColumnInfo(name = "invite_reward_msr")
    @SerializedName(value = "invite_reward_msr")
    var inviteRewardMsr: Int? = null,
    @ColumnInfo(name = "invite_user_limit")
    @SerializedName(value = "invite_user_limit")
    var inviteUserLimit: Int? = null,
    @ColumnInfo(name = "invite_url")
    @SerializedName(value = "invite_url")
    var inviteUrl: String? = null,
    @ColumnInfo(name = "invite_code")
    @SerializedName(value = "invite_code")
    var inviteCode: String? = null,
    @Ignore
    @ColumnInfo(name = "invited_by_code")
    @SerializedName(value = "invited_by_code")
    var invitedByCode: String? = null,
    @ColumnInfo(name = "community_user_id")
    @SerializedName(value = "community_user_id")
    var communityUserId: String? = null,
    @ColumnInfo(name = "is_fraud_suspect")
    @SerializedName(value = "is_fraud_suspect")
    var isFraudSuspect: Boolean? = null,
    @ColumnInfo(name = "has_filled_basic_demos")
    @SerializedName(value = "has_filled_basic_demos")
    var hasFilledBasicDemos: Boolean? = null,
    @ColumnInfo(name = "location_validation_error")
    @SerializedName(value = "location_validation_error")
    var locationValidationError: String? = null,
    @ColumnInfo(name = "has_validated_location")
    @SerializedName(value = "has_validated_location")
    var hasValidatedLocation: Boolean? = null,
    @ColumnInfo(name = "is_accepting_offers")
    @SerializedName(value = "is_accepting_offers")
    var isAcceptingOffers: Boolean? = null,
    @ColumnInfo(name = "join_url")
    @SerializedName(value = "join_url")
    var joinURL: String? = null,
    @ColumnInfo(name = "phone_number_validation_error")
    @SerializedName(value = "phone_number_validation_error")
    var phoneNumberValidationError: String? = null,
    @ColumnInfo(name = "has_validated_phone_number")
    @SerializedName(value = "has_validated_phone_number")
    var hasValidatedPhoneNumber: Boolean? = null,
    @Ignore
    @ColumnInfo(name = "is_test_user")
    @SerializedName(value = "is_test_user")
    var isTestUser: Boolean? = null,
    @ColumnInfo(name = "connected_apps")
    @SerializedName(
        value = "connected_apps"
    )
    var connectedApps: List<ConnectedApps?>? = null,
    @ColumnInfo(name = "data_usage_collection_preregistration_email")
    @SerializedName(
        value = "app_and_browser_app_preregistration_email"
    )
    var dataUsageCollectionPreRegistrationEmail: String? = null,
    @ColumnInfo(name = "data_usage_collection_vpn_setup_required")
    @SerializedName(
        value = "app_and_browser_vpn_setup_required"
    )
    var dataUsageCollectionVPNSetupRequired: Boolean? = false,
    @ColumnInfo(name = "refer_a_friend_enabled")
    @SerializedName(
        value = "refer_a_friend_enabled"
    )
    @Ignore
    var isReferFriendEnabled: Boolean? = null,
    @ColumnInfo(name = "fraud_message")
    @SerializedName(
        value = "fraud_message"
    )
    var fraudMessage: String? = null
) {
    // Room can only build rows through this constructor, because the primary one takes @Ignore
    // parameters that have no column. Gson also uses a no-arg constructor when one exists. Objects
    // made this way get these values, not the primary defaults. For example, hasAcceptedTerms is
    // null instead of true, and joinCommunitySlug is null instead of the default community's slug.
    // isFraudSuspect and isReferFriendEnabled start as false, not null. email starts as an empty
    // string and must be set before the row is saved, or every such row shares the same key.
    constructor() : this(
        id = null,
        email = "",
        password = null,
        confirmPassword = null,
        firstName = null,
        lastName = null,
        dob = null,
        timezone = null,
        hasAcceptedTerms = null,
        access = null,
        refresh = null,
        hasValidatedEmail = null,
        hasDecidedNotifications = null,
        isReceivingNotifications = null,
        countryOfResidenceId = null,
        country = null,
        joinCommunitySlug = null,
        selectedCommunitySlug = null,
        communities = null,
        currency = null,
        balanceMSR = null,
        balanceLCY = null,
        validationRewardMSr = null,
        balances = null,
        successfulInvites = null,
        inviteRewardMsr = null,
        inviteUserLimit = null,
        inviteUrl = null,
        inviteCode = null,
        invitedByCode = null,
        communityUserId = null,
        isFraudSuspect = false,
        hasFilledBasicDemos = null,
        locationValidationError = null,
        hasValidatedLocation = null,
        isAcceptingOffers = null,
        joinURL = null,
        phoneNumberValidationError = null,
        hasValidatedPhoneNumber = null,
        isTestUser = null,
        connectedApps = null,
        dataUsageCollectionPreRegistrationEmail = null,
        dataUsageCollectionVPNSetupRequired = false,
        isReferFriendEnabled = false,
        fraudMessage = null
    )
}

/*
 * Declares the Retrofit HTTP endpoints the client calls for the feed, offers and jobs, gift
 * redemption, user settings, profile surveys, data packages, phone and location validation, wallet
 * history and connected apps. Retrofit generates the implementation, so each suspend method
 * becomes one request and the interface itself holds no state. Methods declared to return a bare
 * body type throw Retrofit's HttpException on a non-2xx reply. Methods returning Response give the
 * status code back to the caller instead. Methods taking @Url send to an address chosen at call
 * time rather than a fixed relative path.
 */
package com.melleto.contributor.data.source.remote

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.Message
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ChangePasswordRequest
import com.melleto.contributor.data.api.request.JobRequest
import com.melleto.contributor.data.api.request.MediaUploadRequest
import com.melleto.contributor.data.api.request.ProcessPackageRequest
import com.melleto.contributor.data.api.request.ProfileSurveyCategoryItemsRequest
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallback
import com.melleto.contributor.data.api.request.RateSurveyRequest
import com.melleto.contributor.data.api.request.RedeemACPointsRequest
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.api.request.SendValidationCodeRequest
import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.api.request.TrackItemRequest
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.request.UpdateStories
import com.melleto.contributor.data.api.request.UserDetailsRequest
import com.melleto.contributor.data.api.request.ValidateOTPRequest
import com.melleto.contributor.data.api.response.AppBrowserSetupResponse
import com.melleto.contributor.data.api.response.AppBrowserUsageStatusResponse
import com.melleto.contributor.data.api.response.ConnectedAppJobs
import com.melleto.contributor.data.api.response.DataInboxProcessedResponse
import com.melleto.contributor.data.api.response.Feed
import com.melleto.contributor.data.api.response.FeedStats
import com.melleto.contributor.data.api.response.InboxPackage
import com.melleto.contributor.data.api.response.MediaUploadResponse
import com.melleto.contributor.data.api.response.MinimumSupportedAppVersion
import com.melleto.contributor.data.api.response.NetworkCharacterizationVoteResponse
import com.melleto.contributor.data.api.response.OfferResponse
import com.melleto.contributor.data.api.response.ProfileFeaturedItem
import com.melleto.contributor.data.api.response.ProfileItemValues
import com.melleto.contributor.data.api.response.ProfileMaintenanceResponse
import com.melleto.contributor.data.api.response.ProofOfProfile
import com.melleto.contributor.data.api.response.RedeemACPointsResponse
import com.melleto.contributor.data.api.response.RedeemGiftCardResponse
import com.melleto.contributor.data.api.response.StartOfferResponse
import com.melleto.contributor.data.api.response.ValidateUserAttributeResponse
import com.melleto.contributor.data.api.response.WalletTransactionDetails
import com.melleto.contributor.data.api.response.WorkshopSurvey
import com.melleto.contributor.data.entity.AnnotatedDataCategories
import com.melleto.contributor.data.entity.ConnectedApps
import com.melleto.contributor.data.entity.GiftCard
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.data.entity.ProfileSurveyCategoryItem
import com.melleto.contributor.data.entity.RedeemableAmount
import com.melleto.contributor.data.entity.TestUserStatus
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.entity.UserFraudSuspect
import com.melleto.contributor.data.entity.UserReferFriendStatus
import com.melleto.contributor.data.entity.WalletBalance
import com.melleto.contributor.data.entity.WalletTransaction
import com.melleto.contributor.data.source.APIMessage

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every method is a suspend function, so it must be called from a coroutine; Retrofit runs the
 * request asynchronously rather than blocking the calling thread.
 */
interface HomeApiService {
    /**
     * The platform segment is fixed to android, so this request never asks about any other client.
     */
    @GET("api/v1/minimum-supported-client-version/android")
    suspend fun getMinimumAppVersion(): MinimumSupportedAppVersion

    @GET("api/v1/feed")
    suspend fun getFeed(): Feed

    @GET("api/v1/stats")
    suspend fun getFeedStats(): FeedStats

    /**
     * Returning Response<Unit> means a failed status arrives as a value the caller must check
     * rather than as a thrown exception; any body is ignored.
     */
    @POST("api/v1/rate-survey")
    suspend fun jobCompletionRateSurvey(@Body rateSurveyRequest: RateSurveyRequest): Response<Unit>

    /**
     * statusPath fills exactly one segment and is URL-encoded by default, so a slash in it becomes
     * %2F instead of adding a level. Because no return type is declared, the result is Unit and a
     * non-2xx reply throws.
     */
    @POST("api/v1/{statusPath}")
    suspend fun updateStoryStatus(
        @Body storyIds: UpdateStories,
        @Path("statusPath") statusPath: String
    )

    /**
     * This method and the next two send the same UpdateOffers body shape and differ only in the
     * endpoint, which alone selects started, completed or declined.
     */
    @POST("api/v1/mark-offers-as-started")
    suspend fun performMarkOffersStarted(@Body declineOffers: UpdateOffers): Response<Unit>

    @POST("api/v1/mark-offers-as-completed")
    suspend fun performMarkOffersCompleted(@Body declineOffers: UpdateOffers): Response<Unit>

    @POST("api/v1/mark-offers-as-declined")
    suspend fun declineOffers(@Body declineOffers: UpdateOffers): Response<Unit>

    /**
     * The argument is sent as the redemption_type query parameter, so a walletType of x requests
     * api/v1/gifts/redeem-amounts?redemption_type=x.
     */
    @GET("api/v1/gifts/redeem-amounts")
    suspend fun getRedeemAmounts(
        @Query("redemption_type") walletType: String
    ): ArrayList<RedeemableAmount>

    @GET("api/v1/gifts/catalog")
    suspend fun getGiftsCatalog(): ArrayList<GiftCard>

    /**
     * performRedeemACPoints posts to this same path with a different request and response type, so
     * the server tells the two apart only by the body content.
     */
    @POST("api/v1/gift")
    suspend fun performRedeemGiftCard(
        @Body redeemGiftCardRequest: RedeemGiftCardRequest
    ): RedeemGiftCardResponse

    @GET("api/v1/settings")
    suspend fun getUserDetails(): User

    /**
     * This PATCH shares its path with performUpdateCountryAndCurrencyDetails; both parse the reply
     * as the updated User.
     */
    @PATCH("api/v1/settings")
    suspend fun performUpdateUserDetails(
        @Body updateUserDetailsRequest: UserDetailsRequest
    ): User

    /**
     * The body is a caller-built JsonObject, so the caller decides which properties this PATCH
     * carries.
     */
    @PATCH("api/v1/settings")
    suspend fun performUpdateCountryAndCurrencyDetails(
        @Body updateUserDetailsCountryAndCurrencyRequest: JsonObject
    ): User

    @GET("api/v1/status/refer_a_friend_enabled")
    suspend fun performGetUserReferFriendStatus(): UserReferFriendStatus

    @GET("api/v1/status/is_fraud_suspect")
    suspend fun performGetUserFraudSuspectStatus(): UserFraudSuspect

    /**
     * The platform in the path, not the body, selects which connected app is linked; the body is a
     * free-form JsonObject.
     */
    @POST("api/v1/connected-apps/{socialPlatform}/connect")
    suspend fun performSocialConnect(
        @Body linkedInConnectRequest: JsonObject,
        @Path("socialPlatform") socialPlatform: String
    ): APIMessage

    /**
     * Response<JsonObject> lets the caller read both the status and an untyped reply, so a
     * rejected postal code need not surface as an exception.
     */
    @POST("api/v1/geo/resolve-postal-code-for-profile")
    suspend fun performPostalCodeValidation(
        @Body postalCodeRequest: JsonObject
    ): Response<JsonObject>

    /**
     * The vote goes to the generic profile update endpoint, and the reply is parsed as
     * NetworkCharacterizationVoteResponse.
     */
    @POST("api/v1/profile/update")
    suspend fun performNetworkVoteRequest(
        @Body networkVoteRequest: JsonObject
    ): NetworkCharacterizationVoteResponse

    /**
     * language is passed as a query parameter, which selects the language of the returned profile
     * items.
     */
    @GET("api/v1/profile/items-and-values")
    suspend fun getCategorizedProfileAttributes(
        @Query("language") language: String,
    ): List<ProfileItemValues>

    @GET("api/v1/profile/featured-items")
    suspend fun getFeaturedProfileAttributes(
        @Query("language") language: String,
    ): List<ProfileFeaturedItem>

    /**
     * categoryId is URL-encoded into a single path segment, and the same holds for the items call
     * below.
     */
    @GET("api/v1/profile/categories/{categoryId}/surveys/standard")
    suspend fun getProfileSurvey(
        @Path("categoryId") categoryId: String
    ): ProfileSurvey

    @GET("api/v1/profile/categories/{categoryId}/items")
    suspend fun getProfileCategoryItems(
        @Path("categoryId") categoryId: String
    ): ArrayList<ProfileSurveyCategoryItem>

    @POST("api/v1/offers/create-profile-maintenance-job")
    suspend fun performMissingProfileItemsMaintenance(
        @Body missingProfileItemsMaintenanceRequest: ProfileSurveyCategoryItemsRequest
    ): ProfileMaintenanceResponse

    @GET("api/v1/offers/{offerId}")
    suspend fun getOfferDetails(
        @Path("offerId") offerId: String
    ): OfferResponse

    /**
     * encoded = true inserts offerGUID without escaping, so any reserved characters or slashes in
     * it reach the URL unchanged. The reply stays a raw JsonObject.
     */
    @POST("api/v1/offers/{offerGUID}/javascript-props")
    suspend fun updateOfferJSParameters(
        @Path("offerGUID", encoded = true) offerGUID: String,
        @Body jsParameters: JsonObject
    ): JsonObject

    @GET
    suspend fun performGetWorkshopNativeSurvey(
        @Url workshopJobOffer: String,
    ): WorkshopSurvey

    @POST
    suspend fun performRecordWorkshopSurveyResponses(
        @Url offerCompletionURL: String,
        @Body offerCompletion: JsonObject,
    ): Response<Unit>

    /**
     * Response<ResponseBody> hands back the unparsed body, which OkHttp expects the caller to
     * close after reading.
     */
    @GET
    suspend fun performJobCompletion(
        @Url jobCompletionURL: String,
    ): Response<ResponseBody>

    /**
     * The start URL comes from the caller; the reply is parsed as StartOfferResponse and any
     * non-2xx status throws.
     */
    @POST
    suspend fun startedJobOffer(
        @Url startedJobUrl: String,
        @Body jobRequest: JobRequest
    ): StartOfferResponse

    /**
     * The caller checks the status of the Response here, unlike terminatedOfferByUserCallback
     * below, which throws on failure and parses a Message.
     */
    @POST
    suspend fun declineOfferTerminatedCallback(
        @Url terminatedCallbackUrl: String,
        @Body jobRequest: JobRequest
    ): Response<Unit>

    @POST
    suspend fun terminatedOfferByUserCallback(
        @Url terminatedByUserCallbackUrl: String,
        @Body jobRequest: JobRequest
    ): Message

    /**
     * The success callback address is supplied at call time, and the outcome is reported as a
     * status only.
     */
    @POST
    suspend fun proofOfProfileSuccess(
        @Url successCallbackUrl: String,
        @Body proofOfProfileSuccessCallback: ProofOfProfileSuccessCallback
    ): Response<Unit>

    /**
     * The status filter is sent as an integer query parameter, for example status=1.
     */
    @GET("api/v1/data-packages")
    suspend fun getDataInboxPackages(
        @Query("status") packageStatus: Int
    ): List<InboxPackage>

    @POST("api/v1/mark-data-packages-as-processed")
    suspend fun performMarkInboxPackagesProcessed(
        @Body processPackages: ProcessPackageRequest
    ): DataInboxProcessedResponse

    /**
     * Response<Void> carries no parsed body, so success can only be read from the status code.
     */
    @POST("api/v1/logout")
    suspend fun performLogout(): Response<Void>

    @POST("api/v1/delete-account-request")
    suspend fun performDeleteAccount(): Message

    @POST("api/v1/validate/phone/send-code")
    suspend fun performSendValidationOTP(
        @Body sendValidationCodeRequest: SendValidationCodeRequest
    ): Message

    @POST("api/v1/validate/phone/validate-code")
    suspend fun performValidateOTP(
        @Body validateOTPRequest: ValidateOTPRequest
    ): ValidateUserAttributeResponse

    /**
     * No body is sent; the server works from the request alone.
     */
    @POST("api/v1/validate/location")
    suspend fun performValidateLocation(): ValidateUserAttributeResponse

    /**
     * With no declared return type, a non-2xx reply throws and a success yields nothing.
     */
    @POST("api/v1/support-email")
    suspend fun submitSupportFeedback(
        @Body submitSupportFeedback: SubmitSupportFeedback
    )

    @POST("api/v1/ack-qualification")
    suspend fun acknowledgeQualifications(
        @Body acknowledgeQualifications: AcknowledgeQualifications
    ): Response<Unit>

    @POST("api/v1/data-job/media-upload")
    suspend fun performMediaUpload(
        @Body mediaToUpload: MediaUploadRequest
    ): MediaUploadResponse

    /**
     * requestSource is sent as the source query parameter.
     */
    @GET("api/v1/pending-qualifications")
    suspend fun pendingQualifications(
        @Query("source") requestSource: String
    ): ArrayList<ProofOfProfile>

    @GET("api/v1/profile/annotated-categories")
    suspend fun performGetMyDataCategories(): AnnotatedDataCategories

    @GET("api/v1/connected-apps")
    suspend fun performGetSocialConnectedApps(): ArrayList<ConnectedApps>

    /**
     * The transaction list and transaction details calls use the v2 API while the balances call
     * uses v1.
     */
    @GET("api/v2/transactions")
    suspend fun getWalletTransactions(): ArrayList<WalletTransaction>

    /**
     * encoded = true lets transactionPath span several segments, so a value a/b requests
     * api/v2/a/b instead of api/v2/a%2Fb.
     */
    @GET("api/v2/{transactionPath}")
    suspend fun getTransactionDetails(
        @Path("transactionPath", encoded = true) transactionPath: String
    ): WalletTransactionDetails

    @GET("api/v1/balances")
    suspend fun performGetWalletBalances(): WalletBalance

    /**
     * Changing the password uses PUT, unlike the PATCH calls that update settings.
     */
    @PUT("api/v1/password")
    suspend fun performChangePassword(
        @Body changePasswordRequest: ChangePasswordRequest
    ): APIMessage

    @GET("api/v1/status/is_test_user")
    suspend fun getStatusIsTestUser(): TestUserStatus

    /**
     * This shares its path with performQuavaTixAction; the HTTP method alone decides whether
     * the server reports status or performs the action.
     */
    @GET("api/v1/connected-apps/app-and-browser/{quavaTixAction}")
    suspend fun getAppBrowserUsageStatus(
        @Path("quavaTixAction") quavaTixAction: String
    ): AppBrowserUsageStatusResponse

    /**
     * The job list for the app-and-browser connection comes from the v2 API, while its status call
     * uses v1.
     */
    @GET("api/v2/connected-apps/app-and-browser/jobs")
    suspend fun getAppBrowserUsageDetails(): ConnectedAppJobs

    /**
     * The POST counterpart returns AppBrowserSetupResponse rather than a status response.
     */
    @POST("api/v1/connected-apps/app-and-browser/{quavaTixAction}")
    suspend fun performQuavaTixAction(
        @Path("quavaTixAction") quavaTixAction: String
    ): AppBrowserSetupResponse

    @GET("api/v1/connected-apps/{connectedAppType}")
    suspend fun getExternalConnectedAppDetails(
        @Path("connectedAppType") connectedAppType: String
    ): ConnectedApps

    /**
     * This is the jobs variant of getExternalConnectedAppDetails, served by the v2 API.
     */
    @GET("api/v2/connected-apps/{connectedAppType}/jobs")
    suspend fun getExternalConnectedAppJobs(
        @Path("connectedAppType") connectedAppType: String
    ): ConnectedAppJobs

    /**
     * Retrofit fills path placeholders by name, not by parameter order, so an action of a with
     * connectedAppType b posts to api/v1/connected-apps/b/a.
     */
    @POST("api/v1/connected-apps/{connectedAppType}/{externalAppAction}")
    suspend fun performExternalAppSurveyPartnerAction(
        @Path("externalAppAction") action: String,
        @Path("connectedAppType") connectedAppType: String
    ): ConnectedApps

    /**
     * Response<Message> gives the caller both the status and, on success, the parsed Message.
     */
    @POST("api/v1/profile-events/track-new-items")
    suspend fun performTrackNewItem(
        @Body trackItemRequest: TrackItemRequest
    ): Response<Message>

    /**
     * Only the path identifies the platform; the request carries no body.
     */
    @POST("api/v1/connected-apps/{socialPlatform}/ad/clicked")
    suspend fun performSocialConnectAdClicked(@Path("socialPlatform") socialPlatform: String): APIMessage

    @POST("api/v1/gift")
    suspend fun performRedeemACPoints(
        @Body redeemACPointsRequest: RedeemACPointsRequest
    ): RedeemACPointsResponse
}

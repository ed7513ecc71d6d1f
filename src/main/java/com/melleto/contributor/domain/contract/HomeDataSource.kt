/*
 * Declares the home screens' backend calls, one suspend function per endpoint, each taking an Int
 * request code and returning a Result that wraps a ResponseMessage. HomeRemoteDataSource
 * implements them, and ProfileRepository delegates the whole interface to it. ProfileRepository
 * overrides only performRecordWorkshopSurveyResponses, so it can merge the locally kept survey
 * answers into the payload first. The request code travels back inside the ResponseMessage, as
 * ProfileRepository's own Result.Success(ResponseMessage(request, Unit)) shows, so each reply
 * carries the code it was asked with. Some repository flows chain these calls: inbox packages are
 * fetched and then marked processed, and a survey is fetched before its pages are served from the
 * database.
 */
package com.melleto.contributor.domain.contract

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ChangePasswordRequest
import com.melleto.contributor.data.api.request.ExternalAppConnectWrapperRequest
import com.melleto.contributor.data.api.request.ExternalAppDetailsWrapperRequest
import com.melleto.contributor.data.api.request.InboxPackageRequest
import com.melleto.contributor.data.api.request.JSPropertyRequest
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.MediaUploadRequest
import com.melleto.contributor.data.api.request.OfferDetailRequest
import com.melleto.contributor.data.api.request.OffersRequest
import com.melleto.contributor.data.api.request.ProcessPackageRequest
import com.melleto.contributor.data.api.request.ProfileAttributesRequest
import com.melleto.contributor.data.api.request.ProfileSurveyCategoryItemsRequest
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.ProofOfProfileRequest
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.api.request.RateSurveyRequest
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.RedeemACPointsRequest
import com.melleto.contributor.data.api.request.RedeemAmountsRequest
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.api.request.SendValidationCodeRequest
import com.melleto.contributor.data.api.request.SocialAppConnectWrapperRequest
import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.api.request.TrackItemRequest
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.request.UpdateStoryStatusRequest
import com.melleto.contributor.data.api.request.UserDetailsRequest
import com.melleto.contributor.data.api.request.ValidateOTPRequest
import com.melleto.contributor.data.api.request.WorkshopSurveyRequest
import com.melleto.contributor.data.source.Result

/**
 * The home screens' remote calls, each keyed by its request code.
 */
interface HomeDataSource {
    suspend fun acknowledgeQualification(request: Int, ackRequestArgs: AcknowledgeQualifications): Result<ResponseMessage>
    suspend fun declineOfferTerminatedCallBackUrl(request: Int, jobRequestArgs: JobCallbackWrapper): Result<ResponseMessage>
    suspend fun declineOffers(request: Int, declineOffersRequestArgs: UpdateOffers): Result<ResponseMessage>
    suspend fun getAppBrowserUsageDetails(request: Int): Result<ResponseMessage>
    suspend fun getExternalPartnerAppDetails(request: Int, externalAppDetailsWrapperRequest: ExternalAppDetailsWrapperRequest): Result<ResponseMessage>
    suspend fun getExternalPartnerAppJobAndEarnings(request: Int, externalAppDetailsWrapperRequest: ExternalAppDetailsWrapperRequest): Result<ResponseMessage>
    suspend fun getGiftCards(request: Int): Result<ResponseMessage>
    /**
     * ProfileRepository.processDataInboxPackages calls this with InboxPackageRequest(0) and casts
     * a successful responseData to List<InboxPackage>. A failed Result is handed back unchanged,
     * and an empty list ends that flow with Unit.
     */
    suspend fun getInboxPackagesToProcess(request: Int, inboxPackageRequest: InboxPackageRequest): Result<ResponseMessage>
    suspend fun getMinimumSupportedVersion(request: Int): Result<ResponseMessage>
    suspend fun getMyDataCategories(request: Int): Result<ResponseMessage>
    /**
     * The offer id in OfferDetailRequest fills the offers/{offerId} path.
     */
    suspend fun getOfferDetails(request: Int, offerDetailRequest: OfferDetailRequest): Result<ResponseMessage>
    suspend fun getOffers(request: Int, offerRequestArgs: OffersRequest): Result<ResponseMessage>
    suspend fun getProfileAttributes(request: Int, profileAttributesRequest: ProfileAttributesRequest): Result<ResponseMessage>
    suspend fun getProfileSurveyCategoryItems(request: Int, profileCategory: ProfileSurveyRequest): Result<ResponseMessage>
    suspend fun getSocialConnectedApps(request: Int): Result<ResponseMessage>
    suspend fun getStatsDetail(request: Int): Result<ResponseMessage>
    suspend fun getTestUserStatus(request: Int): Result<ResponseMessage>
    suspend fun getTransactionDetails(request: Int, transactionDetailRequest: TransactionDetailRequest): Result<ResponseMessage>
    suspend fun getUserFraudSuspectStatus(request: Int): Result<ResponseMessage>
    suspend fun getUserReferFriendStatus(request: Int): Result<ResponseMessage>
    suspend fun getWalletDetails(request: Int): Result<ResponseMessage>
    suspend fun getWalletRedeemableAmounts(request: Int, walletRedeemableAmountsRequest: RedeemAmountsRequest): Result<ResponseMessage>
    suspend fun getWalletTransactions(request: Int): Result<ResponseMessage>
    suspend fun jobCompletionRateSurvey(request: Int, rateSurveyRequestArgs: RateSurveyRequest): Result<ResponseMessage>
    /**
     * Called once the fetched packages' items are saved as profile answers, with the ids of every
     * package just fetched; its Result becomes the result of processDataInboxPackages.
     */
    suspend fun markInboxPackagesAsProcessed(request: Int, processInboxPackageRequest: ProcessPackageRequest): Result<ResponseMessage>
    suspend fun pendingQualification(request: Int, proofOfProfileRequest: ProofOfProfileRequest): Result<ResponseMessage>
    suspend fun performChangePassword(request: Int, changePasswordRequest: ChangePasswordRequest): Result<ResponseMessage>
    suspend fun performDataUsageSetupAction(request: Int, actionRequest: QuavaTixActionRequest): Result<ResponseMessage>
    suspend fun performDeleteAccount(request: Int): Result<ResponseMessage>
    suspend fun performExternalAppSurveyPartnerDisconnect(request: Int, disconnectRequest: ExternalAppConnectWrapperRequest): Result<ResponseMessage>
    /**
     * AttributeRepository.performRequest reaches this through ProfileRepository with only the
     * app's language tag and ignores its own JSON arguments.
     */
    suspend fun performGetCategorizedProfileItems(request: Int, profileAttributesRequest: ProfileAttributesRequest): Result<ResponseMessage>
    suspend fun performGetWalletRequest(request: Int): Result<ResponseMessage>
    /**
     * getSurveyStartPage calls this for a WORKSHOP_SURVEY reference and passes the reference value
     * as both fields of WorkshopSurveyRequest. It reads a successful responseData as a
     * WorkshopSurvey, whose nativeSurvey it stores.
     */
    suspend fun performGetWorkshopOffer(request: Int, workshopSurveyRequest: WorkshopSurveyRequest): Result<ResponseMessage>
    suspend fun performJobCompletionCallback(request: Int, completionCallbackURL: String): Result<ResponseMessage>
    suspend fun performLogout(request: Int): Result<ResponseMessage>
    suspend fun performMarkOffersAsCompleted(request: Int, offerList: UpdateOffers): Result<ResponseMessage>
    suspend fun performMarkOffersAsStarted(request: Int, offerList: UpdateOffers): Result<ResponseMessage>
    suspend fun performMediaUpload(request: Int, mediaUploadRequest: MediaUploadRequest): Result<ResponseMessage>
    /**
     * One endpoint carries several JSON payloads, told apart by their type property.
     * fixUpProfileItems sends fix-up-profile-items with app_versions and items, and
     * saveSurveyProcessedResponse sends profile-survey with items. networkVoteRequest builds one
     * whose type defaults to periodic-update. In each, items maps question ids to their answers.
     */
    suspend fun performNetworkVoteRequest(request: Int, networkVoteRequest: JsonObject): Result<ResponseMessage>
    suspend fun performOfferSurveyUserTerminated(request: Int, jobRequestArgs: JobCallbackWrapper): Result<ResponseMessage>
    /**
     * ProfileRepository.missingProfileItemsRequest builds this argument from the question ids
     * whose locally kept profile answers are incomplete.
     */
    suspend fun performProfileMaintenance(request: Int, missingProfileItemsMaintenanceRequest: ProfileSurveyCategoryItemsRequest): Result<ResponseMessage>
    /**
     * getSurveyStartPage uses this for every reference that is not a workshop survey and casts a
     * successful responseData to ProfileSurvey.
     */
    suspend fun performProfileSurvey(request: Int, profileSurvey: ProfileSurveyRequest): Result<ResponseMessage>
    /**
     * ProfileRepository overrides this. It deep-copies workshopSurveyResponseData, writes the
     * survey's kept answers over it (capture pages included) and forwards the merged request
     * straight to HomeRemoteDataSource.
     */
    suspend fun performRecordWorkshopSurveyResponses(request: Int, workshopURLCompletionRequest: RecordWorkshopSurveyResponsesRequest): Result<ResponseMessage>
    suspend fun performRedeemACPoints(request: Int, redeemACPointsRequest: RedeemACPointsRequest): Result<ResponseMessage>
    suspend fun performRedeemGiftCard(request: Int, redeemGiftCardRequest: RedeemGiftCardRequest): Result<ResponseMessage>
    suspend fun performResolvePostalCode(request: Int, postalCodeRequest: JsonObject): Result<ResponseMessage>
    /**
     * Asks for a validation code to be sent to the phone number in the request.
     */
    suspend fun performSendValidationOTP(request: Int, sendValidationCodeRequest: SendValidationCodeRequest): Result<ResponseMessage>
    suspend fun performSocialAdClick(request: Int, socialAppConnectWrapperRequest: SocialAppConnectWrapperRequest): Result<ResponseMessage>
    suspend fun performSocialConnect(request: Int, socialAppConnectWrapperRequest: SocialAppConnectWrapperRequest): Result<ResponseMessage>
    suspend fun performSubmitSupportFeedback(request: Int, submitSupportFeedback: SubmitSupportFeedback): Result<ResponseMessage>
    suspend fun performTrackItemRequest(request: Int, trackItemRequest: TrackItemRequest): Result<ResponseMessage>
    suspend fun performUpdateOfferJSParameters(request: Int, updateOfferJSParameterRequest: JSPropertyRequest): Result<ResponseMessage>
    suspend fun performUpdateUserCountryAndCurrencyDetails(request: Int, updateUserCountryAndCurrency: JsonObject): Result<ResponseMessage>
    /**
     * The first and last names are PATCHed to settings.
     */
    suspend fun performUpdateUserDetails(request: Int, updateUserDetailsRequest: UserDetailsRequest): Result<ResponseMessage>
    suspend fun performValidationRequest(request: Int): Result<ResponseMessage>
    suspend fun performVerifyOTP(request: Int, validateOTPRequest: ValidateOTPRequest): Result<ResponseMessage>
    suspend fun proofOfProfileSuccessCallback(request: Int, successRequestArgs: ProofOfProfileSuccessCallbackWrapper): Result<ResponseMessage>
    suspend fun updateStoryStatus(request: Int, updateStoryStatusRequest: UpdateStoryStatusRequest): Result<ResponseMessage>
    suspend fun startedJobOffers(request: Int, jobRequestArgs: JobCallbackWrapper): Result<ResponseMessage>
}

/*
 * Turns each HomeDataSource request into a call on HomeApiService and returns a Result of
 * ResponseMessage. Apart from performResolvePostalCode, every method follows one pattern. It calls
 * remoteCall with the IO coroutine context from appExecutors, the caller's integer request code,
 * one argument, and a block that may call one endpoint. Each endpoint call takes the argument
 * whole or only the fields it needs. performResolvePostalCode instead switches to the IO context
 * itself and maps the HTTP response to Success or Error by hand. Methods without override are not
 * declared by HomeDataSource, so callers that hold only the interface type cannot reach them.
 */
package com.melleto.contributor.data.source.remote

import android.net.Uri
import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ChangePasswordRequest
import com.melleto.contributor.data.api.request.ClearResponseRequest
import com.melleto.contributor.data.api.request.ExternalAppConnectWrapperRequest
import com.melleto.contributor.data.api.request.ExternalAppDetailsWrapperRequest
import com.melleto.contributor.data.api.request.InboxPackageRequest
import com.melleto.contributor.data.api.request.JSPropertyRequest
import com.melleto.contributor.data.api.request.JobCallbackWrapper
import com.melleto.contributor.data.api.request.MediaUploadRequest
import com.melleto.contributor.data.api.request.OfferDetailRequest
import com.melleto.contributor.data.api.request.OffersRequest
import com.melleto.contributor.data.api.request.PickMediaRequest
import com.melleto.contributor.data.api.request.ProcessPackageRequest
import com.melleto.contributor.data.api.request.ProfileAttributesRequest
import com.melleto.contributor.data.api.request.ProfileSurveyCategoryItemsRequest
import com.melleto.contributor.data.api.request.ProfileSurveyRequest
import com.melleto.contributor.data.api.request.ProofOfProfileRequest
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.api.request.RateSurveyRequest
import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.api.request.RecordWorkshopSurveyResponsesRequest
import com.melleto.contributor.data.api.request.RedeemACPointsRequest
import com.melleto.contributor.data.api.request.RedeemAmountsRequest
import com.melleto.contributor.data.api.request.RedeemGiftCardRequest
import com.melleto.contributor.data.api.request.SaveMediaRequest
import com.melleto.contributor.data.api.request.SendValidationCodeRequest
import com.melleto.contributor.data.api.request.SocialAppConnectWrapperRequest
import com.melleto.contributor.data.api.request.SubmitSupportFeedback
import com.melleto.contributor.data.api.request.SurveyPageRequest
import com.melleto.contributor.data.api.request.SurveyPageTraversalRequest
import com.melleto.contributor.data.api.request.TrackItemRequest
import com.melleto.contributor.data.api.request.TransactionDetailRequest
import com.melleto.contributor.data.api.request.UpdateOffers
import com.melleto.contributor.data.api.request.UpdateStoryStatusRequest
import com.melleto.contributor.data.api.request.UserDetailsRequest
import com.melleto.contributor.data.api.request.ValidateOTPRequest
import com.melleto.contributor.data.api.request.WorkshopSurveyRequest
import com.melleto.contributor.data.entity.AppUsageStatsRequest
import com.melleto.contributor.data.entity.ContentValidationRequest
import com.melleto.contributor.data.entity.ExtractedMedia
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.MediaValidationRequest
import com.melleto.contributor.data.entity.Question
import com.melleto.contributor.data.source.RemoteDataSourceException
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.contract.HomeDataSource
import com.melleto.contributor.ext.remoteCall
import com.melleto.contributor.utils.AppExecutors
import kotlinx.coroutines.withContext

/**
 * Has no mutable fields, only the two constructor dependencies, and keeps no state between calls.
 * httpEndPointService is a public val, so helpers handed this instance, such as the data-usage
 * setup action object, can reach the endpoint service; appExecutors stays private.
 */
class HomeRemoteDataSource(
    val httpEndPointService: HomeApiService,
    private val appExecutors: AppExecutors
) : HomeDataSource {
    /**
     * The whole AcknowledgeQualifications object goes both to remoteCall and, unchanged, to
     * acknowledgeQualifications, so any field the server needs must already be set by the caller.
     */
    override suspend fun acknowledgeQualification(
        request: Int,
        ackRequestArgs: AcknowledgeQualifications
    ): Result<ResponseMessage> {
        // Argument order for remoteCall is fixed throughout this class: coroutine context, request
        // code, argument, then the block. The request code passes through untouched, so the caller
        // can match the returned Result to the call it made.
        return remoteCall(
            appExecutors.ioContext,
            request,
            ackRequestArgs
        ) {
            httpEndPointService.acknowledgeQualifications(ackRequestArgs)
        }
    }

    /**
     * Not an override, so it is outside the HomeDataSource contract; the ClearResponseRequest is
     * handed to remoteCall as its argument.
     */
    suspend fun clearSurveyInProcessResponse(
        request: Int,
        clearResponseRequest: ClearResponseRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            clearResponseRequest
        ) { }
    }

    /**
     * The wrapper is split here: its url and jobRequest go to declineOfferTerminatedCallback as
     * separate arguments, while remoteCall sees the whole wrapper.
     * performOfferSurveyUserTerminated and startedJobOffers unpack the same wrapper type the same
     * way and differ only in the endpoint called.
     */
    override suspend fun declineOfferTerminatedCallBackUrl(
        request: Int,
        jobRequestArgs: JobCallbackWrapper
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            jobRequestArgs
        ) {
            httpEndPointService.declineOfferTerminatedCallback(
                jobRequestArgs.url,
                jobRequestArgs.jobRequest
            )
        }
    }

    /**
     * Takes the same UpdateOffers type as performMarkOffersAsStarted and
     * performMarkOffersAsCompleted; the three differ only in which endpoint receives the object.
     */
    override suspend fun declineOffers(
        request: Int,
        declineOffersRequestArgs: UpdateOffers
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            declineOffersRequestArgs
        ) {
            httpEndPointService.declineOffers(declineOffersRequestArgs)
        }
    }

    /**
     * The fileType string itself becomes remoteCall's argument; no request object wraps it.
     */
    suspend fun exportUsageStatsToFile(request: Int, fileType: String): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            fileType
        ) { }
    }

    suspend fun extractMedia(
        request: Int,
        pickMediaRequest: PickMediaRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            pickMediaRequest
        ) { }
    }

    /**
     * Passes the literal "ARGUMENT_NOT_REQUIRED" as remoteCall's argument, the same literal that
     * every method here with no real argument passes.
     */
    suspend fun fetchLoggedInUser(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * The endpoint takes no parameters, so the result depends only on the request code and on what
     * the service itself sends.
     */
    override suspend fun getAppBrowserUsageDetails(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getAppBrowserUsageDetails()
        }
    }

    /**
     * Not declared by HomeDataSource; the AppUsageStatsRequest is handed to remoteCall as its
     * argument.
     */
    suspend fun getAppsUsageStatsData(
        request: Int,
        appUsageStatsRequest: AppUsageStatsRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            appUsageStatsRequest
        ) { }
    }

    /**
     * The validationRequest parameter is not passed to remoteCall; the literal
     * "ARGUMENT_NOT_REQUIRED" goes in its place in the argument slot.
     */
    suspend fun getContentValidationResults(
        request: Int,
        validationRequest: ContentValidationRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * The folder bucket name string is handed to remoteCall directly as its argument.
     */
    suspend fun getExternalContentURIVideos(
        request: Int,
        folderBucketName: String
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            folderBucketName
        ) { }
    }

    /**
     * Only surveyPartnerType from the wrapper reaches getExternalConnectedAppDetails.
     * getExternalPartnerAppJobAndEarnings reads the same field from the same wrapper type but
     * calls the jobs endpoint instead.
     */
    override suspend fun getExternalPartnerAppDetails(
        request: Int,
        externalAppDetailsWrapperRequest: ExternalAppDetailsWrapperRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            externalAppDetailsWrapperRequest
        ) {
            httpEndPointService.getExternalConnectedAppDetails(externalAppDetailsWrapperRequest.surveyPartnerType)
        }
    }

    /**
     * The same wrapper type as getExternalPartnerAppDetails goes in; here surveyPartnerType
     * selects the partner for getExternalConnectedAppJobs.
     */
    override suspend fun getExternalPartnerAppJobAndEarnings(
        request: Int,
        externalAppDetailsWrapperRequest: ExternalAppDetailsWrapperRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            externalAppDetailsWrapperRequest
        ) {
            httpEndPointService.getExternalConnectedAppJobs(externalAppDetailsWrapperRequest.surveyPartnerType)
        }
    }

    /**
     * The catalog call has no parameters, so every call with the same request code asks the
     * service for the same gift catalog.
     */
    override suspend fun getGiftCards(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getGiftsCatalog()
        }
    }

    /**
     * Only the status field of InboxPackageRequest reaches getDataInboxPackages, so two requests
     * with the same status fetch the same package list. markInboxPackagesAsProcessed instead sends
     * its request object whole.
     */
    override suspend fun getInboxPackagesToProcess(
        request: Int,
        inboxPackageRequest: InboxPackageRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            inboxPackageRequest
        ) {
            httpEndPointService.getDataInboxPackages(inboxPackageRequest.status)
        }
    }

    /**
     * Takes no argument beyond the request code; the service response carries the minimum app
     * version.
     */
    override suspend fun getMinimumSupportedVersion(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getMinimumAppVersion()
        }
    }

    /**
     * Uses the no-argument form: the literal goes to remoteCall and performGetMyDataCategories is
     * called without parameters.
     */
    override suspend fun getMyDataCategories(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performGetMyDataCategories()
        }
    }

    /**
     * Not part of HomeDataSource; the SurveyPageTraversalRequest is remoteCall's argument.
     */
    suspend fun getNextSurveyPage(
        request: Int,
        surveyPageRequest: SurveyPageTraversalRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            surveyPageRequest
        ) { }
    }

    /**
     * Only offerId is read from OfferDetailRequest; the rest of the object is seen by remoteCall
     * alone.
     */
    override suspend fun getOfferDetails(
        request: Int,
        offerDetailRequest: OfferDetailRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            offerDetailRequest
        ) {
            httpEndPointService.getOfferDetails(offerDetailRequest.offerId)
        }
    }

    /**
     * offerRequestArgs reaches remoteCall, but getFeed takes no parameters, so none of its fields
     * change the HTTP call made by the block.
     */
    override suspend fun getOffers(
        request: Int,
        offerRequestArgs: OffersRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            offerRequestArgs
        ) {
            httpEndPointService.getFeed()
        }
    }

    /**
     * Not declared by HomeDataSource; remoteCall receives the literal "ARGUMENT_NOT_REQUIRED" in
     * the argument slot rather than uriPath.
     */
    suspend fun getProcessedText(request: Int, uriPath: Uri): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * Sends only the language field to the featured-attributes endpoint.
     * performGetCategorizedProfileItems takes the same request type and also sends only the
     * language, but to the categorized endpoint.
     */
    override suspend fun getProfileAttributes(
        request: Int,
        profileAttributesRequest: ProfileAttributesRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            profileAttributesRequest
        ) {
            httpEndPointService.getFeaturedProfileAttributes(profileAttributesRequest.language)
        }
    }

    /**
     * Outside the HomeDataSource contract; the ProfileSurveyRequest is remoteCall's argument.
     */
    suspend fun getProfileSurveyById(
        request: Int,
        profileSurveyIdRequest: ProfileSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            profileSurveyIdRequest
        ) { }
    }

    /**
     * Unlike performProfileSurvey, which reads the captured parameter, this block reads
     * profileSurveyAttributeValue from its own parameter cast to ProfileSurveyRequest. The cast
     * succeeds only if remoteCall hands the block the argument passed before it, here
     * profileCategory; any other value throws ClassCastException inside the block.
     */
    override suspend fun getProfileSurveyCategoryItems(
        request: Int,
        profileCategory: ProfileSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            profileCategory
        ) {
            httpEndPointService.getProfileCategoryItems(
                (it as ProfileSurveyRequest).profileSurveyAttributeValue
            )
        }
    }

    /**
     * No-argument form; performGetSocialConnectedApps is called without parameters.
     */
    override suspend fun getSocialConnectedApps(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performGetSocialConnectedApps()
        }
    }

    /**
     * No-argument form; getFeedStats takes no parameters.
     */
    override suspend fun getStatsDetail(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getFeedStats()
        }
    }

    /**
     * Not declared by HomeDataSource; the SurveyPageRequest is remoteCall's argument.
     * getSurveyStartPage below takes the same request type.
     */
    suspend fun getSurveyPageDetails(
        request: Int,
        surveyPageRequest: SurveyPageRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            surveyPageRequest
        ) { }
    }

    suspend fun getSurveyStartPage(
        request: Int,
        surveyPageRequest: SurveyPageRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            surveyPageRequest
        ) { }
    }

    /**
     * No-argument form; the response from getStatusIsTestUser is whatever the service returns for
     * the current session.
     */
    override suspend fun getTestUserStatus(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getStatusIsTestUser()
        }
    }

    /**
     * Only transactionPathForRequest is passed to getTransactionDetails, so that field alone
     * selects the transaction.
     */
    override suspend fun getTransactionDetails(
        request: Int,
        transactionDetailRequest: TransactionDetailRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            transactionDetailRequest
        ) {
            httpEndPointService.getTransactionDetails(transactionDetailRequest.transactionPathForRequest)
        }
    }

    /**
     * No-argument form; performGetUserFraudSuspectStatus takes no parameters.
     */
    override suspend fun getUserFraudSuspectStatus(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performGetUserFraudSuspectStatus()
        }
    }

    suspend fun getUserProfileData(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * No-argument form around performGetUserReferFriendStatus.
     */
    override suspend fun getUserReferFriendStatus(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performGetUserReferFriendStatus()
        }
    }

    /**
     * Named for the wallet, but the block calls getUserDetails; performGetWalletRequest is the
     * method that calls the wallet-balances endpoint.
     */
    override suspend fun getWalletDetails(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getUserDetails()
        }
    }

    /**
     * remoteCall receives the literal "ARGUMENT_NOT_REQUIRED", yet the block still reads
     * walletType from the captured request. The wallet type therefore reaches getRedeemAmounts
     * only through the closure, not through remoteCall's argument.
     */
    override suspend fun getWalletRedeemableAmounts(
        request: Int,
        walletRedeemableAmountsRequest: RedeemAmountsRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getRedeemAmounts(walletRedeemableAmountsRequest.walletType)
        }
    }

    /**
     * No-argument form; getWalletTransactions is called without parameters.
     */
    override suspend fun getWalletTransactions(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.getWalletTransactions()
        }
    }

    /**
     * The RateSurveyRequest goes whole both to remoteCall and to jobCompletionRateSurvey.
     */
    override suspend fun jobCompletionRateSurvey(
        request: Int,
        rateSurveyRequestArgs: RateSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            rateSurveyRequestArgs
        ) {
            httpEndPointService.jobCompletionRateSurvey(rateSurveyRequestArgs)
        }
    }

    /**
     * The whole ProcessPackageRequest is sent, which is the reverse of getInboxPackagesToProcess;
     * that method forwards only a status.
     */
    override suspend fun markInboxPackagesAsProcessed(
        request: Int,
        processInboxPackageRequest: ProcessPackageRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            processInboxPackageRequest
        ) {
            httpEndPointService.performMarkInboxPackagesProcessed(processInboxPackageRequest)
        }
    }

    /**
     * Only the source field of ProofOfProfileRequest reaches pendingQualifications.
     */
    override suspend fun pendingQualification(
        request: Int,
        proofOfProfileRequest: ProofOfProfileRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            proofOfProfileRequest
        ) {
            httpEndPointService.pendingQualifications(proofOfProfileRequest.source)
        }
    }

    /**
     * The ChangePasswordRequest goes through unchanged; this method neither reads nor checks its
     * fields.
     */
    override suspend fun performChangePassword(
        request: Int,
        changePasswordRequest: ChangePasswordRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            changePasswordRequest
        ) {
            httpEndPointService.performChangePassword(changePasswordRequest)
        }
    }

    /**
     * Builds a new HomeRemoteDataSourcePerformDataUsageSetupAction for each call from
     * actionRequest and this data source, then runs it through its invoke operator with the
     * request code and the block's parameter. Because a fresh object is built on every call,
     * nothing is carried over from one setup action to the next.
     */
    override suspend fun performDataUsageSetupAction(
        request: Int,
        actionRequest: QuavaTixActionRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            actionRequest
        ) {
            HomeRemoteDataSourcePerformDataUsageSetupAction(actionRequest, this)(request, it)
        }
    }

    /**
     * No-argument form; performDeleteAccount takes no parameters and uses no user data held by
     * this class.
     */
    override suspend fun performDeleteAccount(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performDeleteAccount()
        }
    }

    /**
     * Disconnect and performExternalPartnerConnect call the same endpoint,
     * performExternalAppSurveyPartnerAction, so only the content of externalConnectRequest and
     * surveyPartnerType tells them apart. The as String cast throws if that field is null or of
     * any other type.
     */
    override suspend fun performExternalAppSurveyPartnerDisconnect(
        request: Int,
        disconnectRequest: ExternalAppConnectWrapperRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            disconnectRequest
        ) {
            httpEndPointService.performExternalAppSurveyPartnerAction(
                disconnectRequest.externalConnectRequest as String,
                disconnectRequest.surveyPartnerType
            )
        }
    }

    /**
     * Not declared by HomeDataSource, but otherwise identical in shape to the disconnect override
     * above, including the String cast on externalConnectRequest.
     */
    suspend fun performExternalPartnerConnect(
        request: Int,
        connectRequestObject: ExternalAppConnectWrapperRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            connectRequestObject
        ) {
            httpEndPointService.performExternalAppSurveyPartnerAction(
                connectRequestObject.externalConnectRequest as String,
                connectRequestObject.surveyPartnerType
            )
        }
    }

    /**
     * Outside the interface; the MediaValidationRequest is remoteCall's argument.
     */
    suspend fun performFileContentValidation(
        request: Int,
        mediaValidationRequest: MediaValidationRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            mediaValidationRequest
        ) { }
    }

    /**
     * remoteCall receives the literal "ARGUMENT_NOT_REQUIRED" in the argument slot rather than the
     * appVersionsToFix list.
     */
    suspend fun performFixUpProfileItems(
        request: Int,
        appVersionsToFix: ArrayList<String>
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * Same ProfileAttributesRequest and same language field as getProfileAttributes; only the
     * endpoint differs.
     */
    override suspend fun performGetCategorizedProfileItems(
        request: Int,
        profileAttributesRequest: ProfileAttributesRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            profileAttributesRequest
        ) {
            httpEndPointService.getCategorizedProfileAttributes(profileAttributesRequest.language)
        }
    }

    /**
     * This method, not getWalletDetails, calls the wallet-balances endpoint.
     */
    override suspend fun performGetWalletRequest(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performGetWalletBalances()
        }
    }

    /**
     * The survey URL comes from the request and is handed to the endpoint as a parameter, so each
     * workshop survey has its own URL rather than one fixed path.
     */
    override suspend fun performGetWorkshopOffer(
        request: Int,
        workshopSurveyRequest: WorkshopSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            workshopSurveyRequest
        ) {
            httpEndPointService.performGetWorkshopNativeSurvey(workshopSurveyRequest.workshopSurveyURL)
        }
    }

    /**
     * Not declared by HomeDataSource; the ProfileSurveyRequest is remoteCall's argument.
     */
    suspend fun performGetWorkshopSurveyUpdatedProfileItems(
        request: Int,
        workshopSurveyRequest: ProfileSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            workshopSurveyRequest
        ) { }
    }

    /**
     * The raw callback URL string is both remoteCall's argument and the sole argument of
     * performJobCompletion.
     */
    override suspend fun performJobCompletionCallback(
        request: Int,
        completionCallbackURL: String
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            completionCallbackURL
        ) {
            httpEndPointService.performJobCompletion(completionCallbackURL)
        }
    }

    /**
     * No-argument form; performLogout is called without parameters and this class clears nothing
     * itself.
     */
    override suspend fun performLogout(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performLogout()
        }
    }

    /**
     * Outside the interface; the question list is passed to remoteCall as it is, empty lists
     * included.
     */
    suspend fun performMarkInProcessResponsesAsEmpty(
        request: Int,
        questions: List<Question>
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            questions
        ) { }
    }

    /**
     * Same UpdateOffers type as declineOffers and performMarkOffersAsStarted; only the endpoint
     * sets the state being recorded.
     */
    override suspend fun performMarkOffersAsCompleted(
        request: Int,
        offerList: UpdateOffers
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            offerList
        ) {
            httpEndPointService.performMarkOffersCompleted(offerList)
        }
    }

    /**
     * Same shape as performMarkOffersAsCompleted, but the object goes to performMarkOffersStarted.
     */
    override suspend fun performMarkOffersAsStarted(
        request: Int,
        offerList: UpdateOffers
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            offerList
        ) {
            httpEndPointService.performMarkOffersStarted(offerList)
        }
    }

    /**
     * Like getProfileSurveyCategoryItems, the block casts its own parameter, here to
     * MediaUploadRequest, instead of using the captured mediaUploadRequest. The cast holds only
     * while remoteCall gives the block the argument passed to it.
     */
    override suspend fun performMediaUpload(
        request: Int,
        mediaUploadRequest: MediaUploadRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            mediaUploadRequest
        ) {
            httpEndPointService.performMediaUpload(it as MediaUploadRequest)
        }
    }

    /**
     * The JsonObject is forwarded untouched; this class does not build or check its fields.
     */
    override suspend fun performNetworkVoteRequest(
        request: Int,
        networkVoteRequest: JsonObject
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            networkVoteRequest
        ) {
            httpEndPointService.performNetworkVoteRequest(networkVoteRequest)
        }
    }

    /**
     * Unpacks url and jobRequest exactly like declineOfferTerminatedCallBackUrl, but sends them to
     * terminatedOfferByUserCallback.
     */
    override suspend fun performOfferSurveyUserTerminated(
        request: Int,
        jobRequestArgs: JobCallbackWrapper
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            jobRequestArgs
        ) {
            httpEndPointService.terminatedOfferByUserCallback(
                jobRequestArgs.url,
                jobRequestArgs.jobRequest
            )
        }
    }

    suspend fun performProcessDataInboxPackages(
        request: Int,
        inboxPackageRequest: InboxPackageRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            inboxPackageRequest
        ) { }
    }

    /**
     * The whole ProfileSurveyCategoryItemsRequest is sent to
     * performMissingProfileItemsMaintenance.
     */
    override suspend fun performProfileMaintenance(
        request: Int,
        missingProfileItemsMaintenanceRequest: ProfileSurveyCategoryItemsRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            missingProfileItemsMaintenanceRequest
        ) {
            httpEndPointService.performMissingProfileItemsMaintenance(missingProfileItemsMaintenanceRequest)
        }
    }

    /**
     * Reads profileSurveyAttributeValue from the captured parameter, unlike
     * getProfileSurveyCategoryItems, which reads it through the block's parameter.
     */
    override suspend fun performProfileSurvey(
        request: Int,
        profileSurvey: ProfileSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            profileSurvey
        ) {
            httpEndPointService.getProfileSurvey(profileSurvey.profileSurveyAttributeValue)
        }
    }

    /**
     * Two fields go separately to the endpoint: the survey URL selects the target, and
     * workshopSurveyResponseData carries the answers.
     */
    override suspend fun performRecordWorkshopSurveyResponses(
        request: Int,
        workshopURLCompletionRequest: RecordWorkshopSurveyResponsesRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            workshopURLCompletionRequest
        ) {
            httpEndPointService.performRecordWorkshopSurveyResponses(
                workshopURLCompletionRequest.workshopSurveyURL,
                workshopURLCompletionRequest.workshopSurveyResponseData
            )
        }
    }

    /**
     * The RedeemACPointsRequest is passed whole; this method checks no point amounts.
     */
    override suspend fun performRedeemACPoints(
        request: Int,
        redeemACPointsRequest: RedeemACPointsRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            redeemACPointsRequest
        ) {
            httpEndPointService.performRedeemACPoints(redeemACPointsRequest)
        }
    }

    /**
     * The RedeemGiftCardRequest is passed whole to performRedeemGiftCard.
     */
    override suspend fun performRedeemGiftCard(
        request: Int,
        redeemGiftCardRequest: RedeemGiftCardRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            redeemGiftCardRequest
        ) {
            httpEndPointService.performRedeemGiftCard(redeemGiftCardRequest)
        }
    }

    /**
     * Not declared by HomeDataSource; it uses the no-argument form with the literal.
     */
    suspend fun performRemoveRandomProfileItems(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * The only method that skips remoteCall. It switches to appExecutors.ioContext with
     * withContext and builds the Result itself.
     */
    override suspend fun performResolvePostalCode(
        request: Int,
        postalCodeRequest: JsonObject
    ): Result<ResponseMessage> = withContext(appExecutors.ioContext) {
        try {
            // Runs inside try, so a network failure thrown by the call is caught below instead of
            // escaping to the caller.
            val postalCodeResponse = httpEndPointService.performPostalCodeValidation(postalCodeRequest)
            // isSuccessful is true for HTTP codes 200 through 299. For example, a 200 reply with
            // request 7 yields Success(ResponseMessage(7, response)).
            if (postalCodeResponse.isSuccessful) {
                // Wraps the full Response object, not a parsed body, and tags it with the caller's
                // request code.
                Result.Success(ResponseMessage(request, postalCodeResponse))
            } else {
                // A non-2xx reply, such as 422, becomes Error(RemoteDataSourceException(422,
                // contentType, raw)). If errorBody() or its contentType() is null, the !!
                // operators throw NullPointerException, and the catch below returns that exception
                // instead.
                Result.Error(
                    RemoteDataSourceException(
                        postalCodeResponse.code(),
                        postalCodeResponse.errorBody()!!.contentType()!!,
                        postalCodeResponse.raw()
                    )
                )
            }
        } catch (exception: Exception) {
            // Any Exception from the call or from the !! operators becomes Result.Error, so this
            // method reports failures through its result rather than by throwing.
            Result.Error(exception)
        }
    }

    /**
     * Outside the interface; the ProfileSurveyRequest is remoteCall's argument.
     */
    suspend fun performSaveWorkshopSurveyResponse(
        request: Int,
        workshopSurveySaveResponsesRequest: ProfileSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            workshopSurveySaveResponsesRequest
        ) { }
    }

    /**
     * Sends the SendValidationCodeRequest whole; performVerifyOTP later checks the code using a
     * ValidateOTPRequest.
     */
    override suspend fun performSendValidationOTP(
        request: Int,
        sendValidationCodeRequest: SendValidationCodeRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            sendValidationCodeRequest
        ) {
            httpEndPointService.performSendValidationOTP(sendValidationCodeRequest)
        }
    }

    /**
     * Only socialApp reaches performSocialConnectAdClicked; socialConnectRequest is not read here.
     */
    override suspend fun performSocialAdClick(
        request: Int,
        socialAppConnectWrapperRequest: SocialAppConnectWrapperRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            socialAppConnectWrapperRequest
        ) {
            httpEndPointService.performSocialConnectAdClicked(socialAppConnectWrapperRequest.socialApp)
        }
    }

    /**
     * socialConnectRequest is cast to JsonObject, which throws if it is null or of another type,
     * and it is sent together with socialApp.
     */
    override suspend fun performSocialConnect(request: Int, socialAppConnectWrapperRequest: SocialAppConnectWrapperRequest): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            socialAppConnectWrapperRequest
        ) {
            httpEndPointService.performSocialConnect(
                socialAppConnectWrapperRequest.socialConnectRequest as JsonObject,
                socialAppConnectWrapperRequest.socialApp
            )
        }
    }

    /**
     * Not declared by HomeDataSource; it uses the no-argument form.
     */
    suspend fun performStartDataJob(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) { }
    }

    /**
     * The SubmitSupportFeedback object is forwarded unchanged to submitSupportFeedback.
     */
    override suspend fun performSubmitSupportFeedback(request: Int, submitSupportFeedback: SubmitSupportFeedback): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            submitSupportFeedback
        ) {
            httpEndPointService.submitSupportFeedback(submitSupportFeedback)
        }
    }

    /**
     * The TrackItemRequest is forwarded whole to performTrackNewItem.
     */
    override suspend fun performTrackItemRequest(
        request: Int,
        trackItemRequest: TrackItemRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            trackItemRequest
        ) {
            httpEndPointService.performTrackNewItem(trackItemRequest)
        }
    }

    /**
     * remoteCall receives the literal "ARGUMENT_NOT_REQUIRED", while offerGUID and
     * jsParamsCallbackItem reach updateOfferJSParameters only through the closure.
     */
    override suspend fun performUpdateOfferJSParameters(
        request: Int,
        updateOfferJSParameterRequest: JSPropertyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.updateOfferJSParameters(
                updateOfferJSParameterRequest.offerGUID,
                updateOfferJSParameterRequest.jsParamsCallbackItem
            )
        }
    }

    /**
     * The country and currency JsonObject is forwarded untouched to
     * performUpdateCountryAndCurrencyDetails.
     */
    override suspend fun performUpdateUserCountryAndCurrencyDetails(request: Int, updateUserCountryAndCurrency: JsonObject): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            updateUserCountryAndCurrency
        ) {
            httpEndPointService.performUpdateCountryAndCurrencyDetails(updateUserCountryAndCurrency)
        }
    }

    /**
     * The UserDetailsRequest goes whole both to remoteCall and to the endpoint.
     */
    override suspend fun performUpdateUserDetails(request: Int, updateUserDetailsRequest: UserDetailsRequest): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            updateUserDetailsRequest
        ) {
            httpEndPointService.performUpdateUserDetails(updateUserDetailsRequest)
        }
    }

    /**
     * Despite the generic name, the block calls performValidateLocation, which takes no
     * parameters.
     */
    override suspend fun performValidationRequest(request: Int): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            "ARGUMENT_NOT_REQUIRED"
        ) {
            httpEndPointService.performValidateLocation()
        }
    }

    /**
     * Pairs with performSendValidationOTP; the ValidateOTPRequest is forwarded unchanged.
     */
    override suspend fun performVerifyOTP(request: Int, validateOTPRequest: ValidateOTPRequest): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            validateOTPRequest
        ) { httpEndPointService.performValidateOTP(validateOTPRequest) }
    }

    /**
     * Outside the interface; the ExtractedMedia is remoteCall's argument, as in
     * saveExtractedFileToStorage.
     */
    suspend fun processExtractedMedia(
        request: Int,
        extractedMedia: ExtractedMedia
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            extractedMedia
        ) { }
    }

    /**
     * The wrapper's url and proofOfProfile go separately to proofOfProfileSuccess, as the job
     * callback methods do with their wrapper.
     */
    override suspend fun proofOfProfileSuccessCallback(
        request: Int,
        successRequestArgs: ProofOfProfileSuccessCallbackWrapper
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            successRequestArgs
        ) {
            httpEndPointService.proofOfProfileSuccess(
                successRequestArgs.url,
                successRequestArgs.proofOfProfile
            )
        }
    }

    /**
     * Takes the same ExtractedMedia type as processExtractedMedia and passes it to remoteCall.
     */
    suspend fun saveExtractedFileToStorage(
        request: Int,
        saveExtractedMediaRequest: ExtractedMedia
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            saveExtractedMediaRequest
        ) { }
    }

    /**
     * Not declared by HomeDataSource; the SaveMediaRequest is remoteCall's argument.
     */
    suspend fun saveFileToStorage(
        request: Int,
        saveMediaRequest: SaveMediaRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            saveMediaRequest
        ) { }
    }

    /**
     * The list is passed to remoteCall as it is; an empty list is not filtered out here.
     */
    suspend fun saveSurveyInProcessResponse(
        request: Int,
        inProcessSurveyResponse: List<InProcessSurveyResponse>
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            inProcessSurveyResponse
        ) { }
    }

    /**
     * Outside the interface; the ProfileSurveyRequest is remoteCall's argument.
     */
    suspend fun saveSurveyProcessedResponse(
        request: Int,
        profileSurvey: ProfileSurveyRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            profileSurvey
        ) { }
    }

    /**
     * statusType is read from the nested requestPath, so requestPath must be set before the call.
     */
    override suspend fun updateStoryStatus(
        request: Int,
        updateStoryStatusRequest: UpdateStoryStatusRequest
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            updateStoryStatusRequest
        ) {
            httpEndPointService.updateStoryStatus(
                updateStoryStatusRequest.storiesToUpdate,
                updateStoryStatusRequest.requestPath.statusType
            )
        }
    }

    /**
     * Same url and jobRequest unpacking as the other job callbacks, sent to startedJobOffer.
     */
    override suspend fun startedJobOffers(
        request: Int,
        jobRequestArgs: JobCallbackWrapper
    ): Result<ResponseMessage> {
        return remoteCall(
            appExecutors.ioContext,
            request,
            jobRequestArgs
        ) {
            httpEndPointService.startedJobOffer(
                jobRequestArgs.url,
                jobRequestArgs.jobRequest
            )
        }
    }
}

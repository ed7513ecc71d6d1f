package com.melleto.contributor.data.source.remote

import com.google.gson.JsonObject
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.entity.FetchBackupRequest
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.ext.remoteCall
import com.melleto.contributor.utils.AppExecutors

/*
* Remote data source for backup operations
 */
class BackupRemoteDataSource(val httpEndPointService: BackupApiService, private val appExecutors: AppExecutors) {

    /*
    *   to post profile data backup
     */
    suspend fun performMyDataProfileBackup(
            request: Int,
            mydataProfile: JsonObject
    ): Result<ResponseMessage> {
        // The call runs in the IO context from appExecutors. The request code and body are handed
        // to remoteCall along with the call.
        return appExecutors.ioContext.remoteCall(
                request,
                mydataProfile
        ) {
            this.httpEndPointService.performMyDataBackup(mydataProfile)
        }
    }

    /*
    * To Fetch Restore data by tag name
     */
    suspend fun performRestoreDataByTag(request: Int, fetchBackupRequest: FetchBackupRequest): Result<ResponseMessage> {
        return appExecutors.ioContext.remoteCall(request, fetchBackupRequest) {
            this.httpEndPointService.getProfileBackup(fetchBackupRequest.tag)
        }
    }

    /*
    * To Fetch user specific backup data
     */
    suspend fun getUserProfileBackupData(request: Int, fetchBackupRequest: FetchBackupRequest): Result<ResponseMessage> {
        // Issues the same request as performRestoreDataByTag, using the same tag.
        return appExecutors.ioContext.remoteCall(request,fetchBackupRequest) {
            this.httpEndPointService.getProfileBackup(fetchBackupRequest.tag)
        }
    }

    /*
    * To perform tag backup
     */
    suspend fun performTagDataBackup(request: Int,backupData:JsonObject): Result<ResponseMessage>{
        // Posts to the same endpoint as performMyDataProfileBackup.
        return appExecutors.ioContext.remoteCall(request,backupData){
            this.httpEndPointService.performMyDataBackup(backupData)
        }
    }

    suspend fun performLogout(request: Int): Result<ResponseMessage> {
        // No request is sent here. The block only returns a fixed string, and a fixed string is
        // passed in place of an argument.
        return appExecutors.ioContext.remoteCall(request, "ARGUMENT_NOT_REQUIRED") {
            "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
        }
    }

    suspend fun performUpdateDOB(request: Int, dobSurveyResponse: SurveyResponse): Result<ResponseMessage> {
        // As with logout, the block sends no request. The survey response only goes to
        // remoteCall.
        return appExecutors.ioContext.remoteCall(request, dobSurveyResponse) {
            "IMPLEMENTATION_HANDLED_IN_REPOSITORY"
        }
    }
}

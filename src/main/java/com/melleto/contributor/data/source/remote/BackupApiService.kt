/*
 * Retrofit interface that posts a profile backup and fetches one by tag. Both calls suspend and
 * parse the reply into the same response type.
 */
package com.melleto.contributor.data.source.remote

import com.google.gson.JsonObject
import com.melleto.contributor.data.entity.MyDataBackUpResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface BackupApiService {

    @POST("api/v1/profile-backup")
    suspend fun performMyDataBackup(@Body mydataProfile: JsonObject): MyDataBackUpResponse

    /**
     * The tag fills the {TAG} path segment, which Retrofit URL-encodes by default.
     */
    @GET("api/v1/profile-backup/{TAG}")
    suspend fun getProfileBackup(@Path("TAG") databackupTag: String) : MyDataBackUpResponse
}

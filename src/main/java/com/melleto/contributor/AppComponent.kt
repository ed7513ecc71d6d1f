package com.melleto.contributor

import android.content.Context
import com.melleto.contributor.data.api.request.RefreshToken
import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.AppInviteRemoteDataSource
import com.melleto.contributor.data.source.remote.AppInviteService
import com.melleto.contributor.data.source.remote.AppUtilsService
import com.melleto.contributor.data.source.remote.CommonAPIService
import com.melleto.contributor.data.source.remote.CommonRemoteDataSource
import com.melleto.contributor.data.source.remote.HomeApiService
import com.melleto.contributor.data.source.remote.HomeRemoteDataSource
import com.melleto.contributor.data.source.remote.LandingDataAPIService
import com.melleto.contributor.data.source.remote.LandingDataRemoteDataSource
import com.melleto.contributor.domain.contract.MaintenanceDataSource
import com.melleto.contributor.domain.repository.AttributeRepository
import com.melleto.contributor.domain.repository.AuthRepository
import com.melleto.contributor.domain.repository.CommunityRepository
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.production.R
import com.melleto.contributor.utils.AppExecutors
import com.melleto.contributor.utils.AppPreferences
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds what the screens and services work with: the Retrofit services on the backend's base
 * URL, the database and the repositories over them.
 */
object AppComponent {
    /**
     * The backend's base URL when it is not R.string.api_base_url (the tests start the backend
     * stand-in on a free port).
     */
    var apiBaseUrl: String? = null

    private val appExecutors by lazy { AppExecutors() }
    private var retrofit: Retrofit? = null

    fun provideDatabase(context: Context): ContributorDatabase = ContributorDatabase.getInstance(context)

    fun provideProfileRepository(context: Context) = ProfileRepository(
        HomeRemoteDataSource(service(context, HomeApiService::class.java), appExecutors), provideDatabase(context)
    )

    fun provideAuthRepository(context: Context) = AuthRepository(
        LandingDataRemoteDataSource(service(context, LandingDataAPIService::class.java), appExecutors),
        provideDatabase(context)
    )

    fun provideCommunityRepository(context: Context) = CommunityRepository(
        AppInviteRemoteDataSource(service(context, AppInviteService::class.java), appExecutors), provideDatabase(context)
    )

    fun provideAttributeRepository(context: Context) = AttributeRepository(provideProfileRepository(context))

    fun <T> service(context: Context, type: Class<T>): T = retrofit(context).create(type)

    @Synchronized
    private fun retrofit(context: Context): Retrofit {
        AppPreferences.init(context)
        val baseUrl = apiBaseUrl ?: context.getString(R.string.api_base_url)
        retrofit?.takeIf { it.baseUrl().toString() == baseUrl }?.let { return it }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(chain.request().withAccessToken()) }
            .authenticator(tokenRefresher(baseUrl))
            .build()
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .also { retrofit = it }
    }

    private fun Request.withAccessToken(): Request {
        val access = AppPreferences.getSharedPreferences().getString("access", "")
        return if (access.isNullOrEmpty()) this else newBuilder().header("Authorization", "Bearer $access").build()
    }

    private val refreshLock = Any()

    /**
     * On a 401 the stored refresh token buys a new access token once, and the call is sent again
     * with it; without a refresh token, or when the refresh fails, the 401 stands. One refresh runs
     * at a time: a call that went out with an older token than the stored one is sent again with it.
     */
    private fun tokenRefresher(baseUrl: String) = Authenticator { _, response -> synchronized(refreshLock) {
        val preferences = AppPreferences.getSharedPreferences()
        val refresh = preferences.getString("refresh", null)
        if (refresh.isNullOrEmpty() || response.priorResponse() != null) return@Authenticator null
        val stored = preferences.getString("access", "")
        if (!stored.isNullOrEmpty() && response.request().header("Authorization") != "Bearer $stored")
            return@Authenticator response.request().newBuilder().header("Authorization", "Bearer $stored").build()
        val refreshService = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create()).build().create(AppUtilsService::class.java)
        val access = try {
            refreshService.refreshToken(RefreshToken(refresh)).execute().body()?.access
        } catch (exception: Exception) {
            null
        } ?: return@Authenticator null
        AppPreferences.putValue(preferences, "access", access)
        response.request().newBuilder().header("Authorization", "Bearer $access").build()
    } }

    // home
    /**
     * The maintenance status check the maintenance screen's presenter works with.
     */
    fun createCompositePresenter(context: Context): MaintenanceDataSource =
        CommonRemoteDataSource(service(context, CommonAPIService::class.java), appExecutors)
}

package com.melleto.contributor.domain.repository

import android.net.Uri
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.data.source.local.ContributorDatabase
import com.melleto.contributor.data.source.remote.AppInviteRemoteDataSource
import com.melleto.contributor.domain.contract.AppInviteContract
import com.melleto.contributor.ext.fileExtension
import com.melleto.contributor.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File

/**
 * Communities: their details and onboarding from the backend, and the ones kept in COMMUNITY_SLUG.
 */
class CommunityRepository(
    val remote: AppInviteRemoteDataSource,
    val database: ContributorDatabase
) : AppInviteContract by remote {

    // landing
    /** The community kept for onboarding; on a fresh install the default one, saved as that. */
    fun myCommunityOrDefault(): Community = database.getCommunityDAO().getMyCommunity()
        ?: AppUtils.defaultCommunity.copy(isCurrentForOnBoarding = true).also { database.getCommunityDAO().saveCommunity(it) }

    /**
     * Keeps an invited community as the one to onboard into; the others stay, no longer current.
     * Its intro logo, logo and welcome card are saved where the screens read them.
     */
    suspend fun saveOnboardingCommunity(community: Community) {
        database.getCommunityDAO().saveCommunity(community)
        database.getCommunityDAO().markCommunityForOnBoarding(community.slug)
        database.getCommunityDAO().markOtherCommunitiesAsNonDefault(community.slug)
        with(community.imageProperties) {
            saveImage(logoIntroScreen, "${community.slug}_LOGO_INTRO_SCREEN")
            saveImage(logo, "${community.slug}_LOGO")
            saveImage(welcomeCard, "${community.slug}_LOGO_WELECOME_CARD")
        }
    }

    /** Saves the image [url] names in the IMG directory as [name] with the URL's extension; a failed fetch saves nothing. */
    suspend fun saveImage(url: String, name: String) = withContext(Dispatchers.IO) {
        val image = ((getURLContentResponse(0, url) as? Result.Success)?.data?.responseData as? ResponseBody)?.bytes()
        image?.let { File(AppUtils.getFileDirectory("IMG"), "$name.${Uri.parse(url).lastPathSegment.orEmpty().fileExtension()}").writeBytes(it) }
    }
}

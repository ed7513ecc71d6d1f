/*
 * Builds the proof-of-profile success payload from the acknowledged qualifications, the current
 * user and the saved survey responses, then passes it with the profile's callback URL to
 * AppUtils.performProofOfProfileSuccess inside launchTask when invoked. The user and the response
 * list are read through their refs at call time, so those refs must hold values before the builder
 * is invoked.
 */
package com.melleto.contributor.utils

import android.content.Context
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallback
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.api.response.ProofOfProfile
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.ext.launchTask
import kotlin.jvm.internal.Ref

class ProofOfProfileCallbackBuilder(private val qualifications: AcknowledgeQualifications,
                                    private val user: Ref.ObjectRef<User>, private val profile: ProofOfProfile,
                                    private val surveyResponses: Ref.ObjectRef<List<SurveyResponse>>,
                                    private val context: Context) : () -> Unit {

    fun submit() {
        val sampleRequestId = qualifications.sampleRequestId
        // Missing user_id falls back to -1.
        val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
        // A null communities list sends none.
        val communityIds = AppUtils.getCommunityIds(user.element.communities.orEmpty())
        // Quota items are computed only when the profile has list items; otherwise null is sent.
        val quotaItems = if (profile.listItem.isNullOrEmpty()) null else AppUtils.getQuotaItems(profile.listItem, surveyResponses.element)

        val proofOfProfile = ProofOfProfileSuccessCallback(sampleRequestId, userId, communityIds, quotaItems)
        val callback = ProofOfProfileSuccessCallbackWrapper(profile.callBackUrl, proofOfProfile)
        launchTask {
            AppUtils.performProofOfProfileSuccess(context, callback)
        }
    }

    override fun invoke() { submit() }

}

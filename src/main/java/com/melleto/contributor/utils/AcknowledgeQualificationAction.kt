/*
 * Packages one qualification acknowledgement as a no-argument function; invoking it reads the
 * saved user id and passes it, with the profile's callback URL, to
 * AppUtils.performAckQualification.
 */
package com.melleto.contributor.utils

import android.content.Context
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.response.ProofOfProfile

class AcknowledgeQualificationAction(private val context: Context,
                                     private val qualifications: AcknowledgeQualifications,
                                     private val profile: ProofOfProfile) : () -> Unit {

    fun acknowledge() {
        // Missing user_id falls back to -1.
        val userId = AppPreferences.getSharedPreferences().getInt("user_id", -1)
        AppUtils.performAckQualification(context, qualifications, userId, profile.callBackUrl)
    }

    override operator fun invoke() = acknowledge()

}

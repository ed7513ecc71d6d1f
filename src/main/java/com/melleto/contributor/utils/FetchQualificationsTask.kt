/*
 * Asks the repository for one user's pending qualifications and, when a non-empty list comes back,
 * hands it to AppUtils.matchTargeting; other outcomes do nothing beyond logging.
 */
package com.melleto.contributor.utils

import android.content.Context
import com.melleto.contributor.data.api.request.ProofOfProfileRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import logging.Logger

suspend fun fetchQualifications(repository: ProfileRepository, userId: String, context: Context) {
    val request = ProofOfProfileRequest(userId)
    val proofOfProfileResult = repository.pendingQualification(116, request)
    // An error result goes only to Logger.error and is not rethrown.
    when (proofOfProfileResult) {

            is Result.Success -> with(proofOfProfileResult) {
                // Any responseData that is not an ArrayList becomes null and is skipped just like
                // an empty list.
                val list = data.responseData as? ArrayList<*>?
                if (!list.isNullOrEmpty()) {
                    AppUtils.matchTargeting(context, list, userId)
                }
            }

            is Result.Error -> { Logger.error(proofOfProfileResult.exception) }

            else -> {}
    }
}

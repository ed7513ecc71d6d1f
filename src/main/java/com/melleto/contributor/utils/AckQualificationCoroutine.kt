/*
 * Sends one acknowledgement request through ProfileRepository and only logs how it went; run must
 * be called from a coroutine and reports nothing back to its caller.
 */
package com.melleto.contributor.utils

import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import logging.Logger

class AckQualificationCoroutine(
    private val profileRepository: ProfileRepository,
    private val qualifications: AcknowledgeQualifications,

    ) {
    suspend fun run() {
        // Any result other than Success or Error is ignored by the empty else branch.
        when (profileRepository.acknowledgeQualification(117, qualifications)) {
            is Result.Success -> {
                Logger.d("AckQualification${qualifications.sampleRequestId} Sent Successfully")
            }
            is Result.Error -> {
                Logger.d("performAckQualification Error")
            }
            else -> {}
        }
    }
}

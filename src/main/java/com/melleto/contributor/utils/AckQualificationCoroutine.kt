package com.melleto.contributor.utils

import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import r0.a_2

class AckQualificationCoroutine(
    private val profileRepository: ProfileRepository,
    private val qualifications: AcknowledgeQualifications,

    ) {
    /**
     * Sends one acknowledgement with code 117; success and error are only logged, nothing is
     * returned or retried.
     */
    suspend fun run() {
        when (profileRepository.acknowledgeQualification(117, qualifications)) {
            is Result.Success -> {
                a_2.d("AckQualification${qualifications}.sampleRequestId Sent Successfully")
            }
            is Result.Error -> {
                a_2.d("performAckQualification Error")
            }
            else -> {}
        }
    }
}

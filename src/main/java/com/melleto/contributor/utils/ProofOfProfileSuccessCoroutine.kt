/*
 * Posts a proof-of-profile success wrapper through ProfileRepository and logs the outcome; run is
 * suspending, returns nothing and ignores results other than Success or Error.
 */
package com.melleto.contributor.utils

import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import logging.Logger

class ProofOfProfileSuccessCoroutine(
    private val profileRepository: ProfileRepository,
    private val sampleRequest: ProofOfProfileSuccessCallbackWrapper,
) {
    suspend fun run() {
        // 118 is passed unchanged as the first argument; on success, the log line is the
        // sampleRequestId of the wrapped proofOfProfile followed by " success".
        when (profileRepository.proofOfProfileSuccessCallback(118, sampleRequest)) {
            is Result.Success -> {
                Logger.log(
                    sampleRequest.proofOfProfile.sampleRequestId +
                            " success"
                )
            }
            is Result.Error -> {
                Logger.log("performProofOfProfileSuccess -> Failure")
            }
            else -> {}
        }
    }
}

/*
 * Fetches the user's profile and qualified targets, then for each proof-of-profile item requests a
 * qualification acknowledgement and tries to match the item to a target. The repository, item
 * list, label and context are fixed at construction, and run uses them once per call. A match
 * reported through the callback's onOffered sends a success callback built from the profile, the
 * targets and the item. Both fetches must succeed before any item is touched.
 */
package com.melleto.contributor.utils

import android.content.Context
import com.melleto.contributor.data.api.ResponseMessage
import com.melleto.contributor.data.api.request.AcknowledgeQualifications
import com.melleto.contributor.data.api.request.ProofOfProfileSuccessCallbackWrapper
import com.melleto.contributor.data.api.response.ProofOfProfile
import com.melleto.contributor.data.entity.User
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.launchTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ApplyProofOfProfileTargets(
    private val profileRepository: ProfileRepository,
    private val profiles: ArrayList<ProofOfProfile>,
    private val label: String,
    private val context: Context
) {

    suspend fun run(coroutineScope: CoroutineScope) {
        // Awaiting right after async makes the two fetches run one after the other, profile first,
        // rather than in parallel.
        val profileAsync = coroutineScope.async {
            FetchProfileTask(profileRepository).performGetProfile()
        }.await()

        val qualifiedTargetsAsync = coroutineScope.async {
            FetchQualifiedTargetsTask(profileRepository).performGetTargets()
        }.await()

        var qualifiedTargets: List<Target?>? = null
        if (qualifiedTargetsAsync is Result.Success) {
            // The data must be a ResponseMessage or the cast throws; a responseData that is not a
            // List leaves qualifiedTargets null.
            qualifiedTargets = (qualifiedTargetsAsync.data as ResponseMessage).responseData as? List<Target?>
        }

        var myProfile: User? = null
        if (profileAsync is Result.Success) {
            myProfile = (profileAsync.data as ResponseMessage).responseData as? User
        }

        // If either fetch failed or returned the wrong type, no item is acknowledged or matched.
        if (myProfile != null && qualifiedTargets != null) {
            for (item in profiles) {
                val acknowledgeQualificationRequest =
                    AcknowledgeQualifications(item.sampleRequestId, label)
                // The acknowledgement is requested before matching, so each item gets one whatever
                // the match decides; it carries the same label that is sent as merchantCode below.
                launchTask({
                    item.performAcknowledgeQualification(context, acknowledgeQualificationRequest)
                })

                AppUtils.applyMatchingProofOfProfileTarget(
                    item,
                    qualifiedTargets,
                    object :
                        PopTargetCallback {
                        override fun onOffered() {
                            // createdOn is local time in the pattern with milliseconds and no
                            // zone, and expiresOn is the current epoch milliseconds as text, so
                            // both mark roughly the same moment.
                            item.performProofOfProfileSuccessCallback(
                                context,
                                ProofOfProfileSuccessCallbackWrapper(
                                    sampleRequest = item.sampleRequestData,
                                    identityId = myProfile.identityId,
                                    locId = myProfile.locId,
                                    loggedInUserId = myProfile.id,
                                    status = POP_STATUS.POP_STATUS_SUCCESS,
                                    createdOn = SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS",
                                        Locale.getDefault()
                                    ).format(Date()),
                                    expiresOn = System.currentTimeMillis()
                                        .toString(),
                                    file = null,
                                    devData = qualifiedTargets!!,
                                    pop = item,
                                    merchantCode = label,
                                    id = 0,
                                    sampleId = item.sampleId,
                                    isActive = true,
                                    deletedOn = "",
                                    proofOfProfile = item
                                )
                            )
                        }

                        // A rejection or failure adds nothing beyond the acknowledgement already
                        // requested for the item.
                        override fun onRejected() {
                        }

                        override fun onFailure(message: String?) {
                        }
                    })
            }
        }
    }
}

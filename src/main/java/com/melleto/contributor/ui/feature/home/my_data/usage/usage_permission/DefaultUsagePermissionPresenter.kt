/*
 * Maps a permission step name to the backend action that records it, sends that action, and tells
 * the view whether the update succeeded. Listeners and toolbar are set up on construction. Success
 * and error both report through onPermissionUpdated, and only other results hide the loader
 * directly.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission

import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DefaultUsagePermissionPresenter(
    private val view: UsagePermissionView,
    scopeContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : UsagePermissionPresenter {

    private val scope = CoroutineScope(scopeContext)

    init {
        view.setListeners()
        view.onToolbarUpdate()
    }

    override fun updateContributorPermissionStatus(usagePermissionStep: String) {
        // Both variants of a step ("-disabled" and "-enabled"/"-installed") record the same action
        val action = when {
            // Order matters because "vpn-certificate…" also starts with "vpn" and must be tested
            // first; "vpn-certificate-disabled" gives "vpn-certificate-installed", "vpn-enabled"
            // gives "vpn-installed", and any other string, the empty one included, gives
            // "accessibility-enabled".
            usagePermissionStep.startsWith("vpn-certificate") -> "vpn-certificate-installed"
            usagePermissionStep.startsWith("vpn") -> "vpn-installed"
            else -> "accessibility-enabled"
        }
        view.showLoader()
        scope.launch {
            when (val result = profileRepository.performDataUsageSetupAction(REQUEST_UPDATE_PERMISSION, QuavaTixActionRequest(action))) {
                is Result.Success -> view.onPermissionUpdated(true)
                is Result.Error -> {
                    view.onPermissionUpdated(false)
                    view.showSnackbar(result.exception.errorText())
                }
                else -> view.hideLoader()
            }
        }
    }

    companion object {
        const val REQUEST_UPDATE_PERMISSION = 184
    }
}

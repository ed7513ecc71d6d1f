/*
 * loadSteps fetches the setup status in a coroutine on the given context, saves its page URLs and
 * builds three steps, each pairing a backend flag with the SDK's current permission status, which
 * the view then lists. The view's click listeners are set once, when the presenter is constructed.
 * An error shows a snackbar, and any other non-success result is ignored.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.steps

import com.melleto.contributor.data.api.request.QuavaTixActionRequest
import com.melleto.contributor.data.api.response.AppBrowserUsageStatusResponse
import com.melleto.contributor.data.entity.DataUsageStep
import com.melleto.contributor.data.source.Result
import com.melleto.contributor.domain.repository.ProfileRepository
import com.melleto.contributor.ext.errorText
import com.melleto.contributor.ext.savePageUrls
import com.quavatix.usagemonitor.android.UMSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * One step per required permission (index 1 VPN, 2 VPN certificate, 3 accessibility, as the
 * permission texts are ordered): whether the backend has it recorded for the contributor, and what
 * the usage SDK reports for it on the device.
 */
class DataUsageStepsPresenterImpl(
    private val view: DataUsageStepsView,
    apiContext: CoroutineContext,
    private val profileRepository: ProfileRepository
) : DataUsageStepsPresenter {

    private val scope = CoroutineScope(apiContext)

    init {
        view.setClickListeners()
    }

    override fun loadSteps() {
        scope.launch {
            // Each call sends the status request again and re-reads all three SDK permission
            // states, so calling it again refreshes every row.
            when (val result = profileRepository.performDataUsageSetupAction(REQUEST_STATUS, QuavaTixActionRequest("status"))) {
                is Result.Success -> {
                    val status = result.data.responseData as AppBrowserUsageStatusResponse
                    status.savePageUrls()
                    // List order fixes row order (index 1, then 2, then 3), and the adapter uses
                    // each index to pick the row's title.
                    view.showDataUsageSteps(
                        mutableListOf<Comparable<*>>(
                            DataUsageStep(1, status.vpnInstalled, UMSDK.getVPNPermissionStatus()),
                            DataUsageStep(2, status.vpnCertificateInstalled, UMSDK.getCertificatePermissionStatus()),
                            DataUsageStep(3, status.accessibilityPermissionEnabled, UMSDK.getAccessibilityPermissionStatus())
                        )
                    )
                }
                is Result.Error -> view.showSnackbar(result.exception.errorText())
                else -> Unit
            }
        }
    }

    companion object {
        /**
         * Same code as the initial setup screen's status request, since both send the "status"
         * action.
         */
        const val REQUEST_STATUS = 180
    }
}

/*
 * Handles clicks on the setup step's views by view id. The action button picks the SDK permission
 * status matching the fragment's bundle type and passes it to onPermissionChecked. For
 * "setup_completed" it notifies the fragment's listener instead. The "not interested" text and the
 * navigate-up icon both go back.
 */
package com.melleto.contributor.ui.feature.home.my_data.usage.usage_permission

import android.view.View

import com.melleto.contributor.base.BaseActivity
import com.melleto.contributor.helper.view.listener.DebouncedClickListener
import com.melleto.contributor.production.R
import com.quavatix.usagemonitor.android.UMSDK

internal class SetupButtonClickListener(
    private val fragment: PermissionSetupStepFragment
) : DebouncedClickListener(1000) {
    override fun onDebouncedClick(v: View?) {
        when (v?.id) {
            // The "-disabled" and "-installed"/"-enabled" variants of a step share one SDK status
            // check. A null or unmatched bundle type does nothing.
            R.id.btnDataUsageStepAction -> fragment.bundleType?.let {
                when (it) {
                    "vpn-certificate-disabled", "vpn-certificate-installed" ->
                        fragment.onPermissionChecked(usagePermissionStep = it, sdkPermissionStatus = UMSDK.getCertificatePermissionStatus())
                    "setup_completed" -> fragment.enableUsagePermissionListener.onRequestData(fragment.bundleType)
                    "vpn-disabled", "vpn-installed" ->
                        fragment.onPermissionChecked(usagePermissionStep = it, sdkPermissionStatus = UMSDK.getVPNPermissionStatus())
                    "accessibility-permission-disabled", "accessibility-permission-enabled" ->
                        fragment.onPermissionChecked(usagePermissionStep = it, sdkPermissionStatus = UMSDK.getAccessibilityPermissionStatus())
                }
            }
            // Goes back only when the fragment's host is a BaseActivity.
            R.id.tvDataUsageNotInterested, R.id.ivNavigateUp ->
                (fragment.activity as? BaseActivity)?.onBackPressed()
        }
    }
}

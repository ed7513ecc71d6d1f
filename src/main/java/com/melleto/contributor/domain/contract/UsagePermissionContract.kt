package com.melleto.contributor.domain.contract

/** The usage-collection setup steps, each a permission the usage SDK must have granted. */
object UsagePermissionContract {
    fun requiredPermissions() = listOf("accessibility-permission-enabled", "vpn-installed", "vpn-certificate-installed")
}

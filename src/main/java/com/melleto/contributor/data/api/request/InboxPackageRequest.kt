/*
 * Carries one integer status field, with no range check on it.
 */
package com.melleto.contributor.data.api.request

data class InboxPackageRequest(
        val status: Int
)

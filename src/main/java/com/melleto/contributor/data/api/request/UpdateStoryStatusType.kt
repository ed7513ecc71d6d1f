/*
 * Maps each status change to the string kept in statusType.
 */
package com.melleto.contributor.data.api.request

enum class UpdateStoryStatusType(val statusType: String) {
    SEEN("mark-content-as-seen"),
    OPENED("mark-content-as-opened")
}

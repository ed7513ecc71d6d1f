/*
 * Bundles a media type, a content Uri and the folder bucket name to save into.
 */
package com.melleto.contributor.data.api.request

import android.net.Uri

data class PickMediaRequest(
    val mediaType: String,
    val contentURI: Uri,
    val folderBucketNameToSave: String
)

/*
 * Records the text taken from one frame file, the time taken, and two match flags that default to
 * false.
 */
package com.melleto.contributor.data.entity

data class TaskFrameTextExtraction(
        val timeTakenInMillis: Long,
        val filePath: String,
        val textExtracted: String,
        val containsContentText: Boolean = false,
        val containsCurrencyRegex: Boolean = false
)

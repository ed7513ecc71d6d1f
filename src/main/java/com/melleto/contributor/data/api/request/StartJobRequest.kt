/*
 * Bundles an integer job type with two string parameters used to start a job.
 */
package com.melleto.contributor.data.api.request

data class StartJobRequest(
    val jobType: Int,
    val sampleRequestType: String,
    val jobParam: String,
)

/*
 * Pairs a URL string with a JobRequest value in one object.
 */
package com.melleto.contributor.data.api.request

data class JobCallbackWrapper(val url: String, val jobRequest: JobRequest)

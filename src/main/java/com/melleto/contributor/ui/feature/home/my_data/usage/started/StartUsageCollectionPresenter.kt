package com.melleto.contributor.ui.feature.home.my_data.usage.started

import com.melleto.contributor.data.api.request.JobCallbackWrapper

interface StartUsageCollectionPresenter {
    /** Sends the offer's started callback, then has the usage SDK register the user. */
    fun notifyJobStarted(jobCallbackWrapper: JobCallbackWrapper)
}

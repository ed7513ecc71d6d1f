package com.melleto.contributor.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melleto.contributor.data.entity.ScreenEvent

/**
 * Carries screen events between a parent fragment and its children: the screen events, and the
 * offers events the feed list listens to.
 */
class ScreenEventViewModel : ViewModel() {
    private val screenEvents = MutableLiveData<ScreenEvent>()
    private val offersEvents = MutableLiveData<ScreenEvent>()

    fun screenEvents(): LiveData<ScreenEvent> = screenEvents

    fun obsList(): LiveData<ScreenEvent> = offersEvents

    /** Posting lets a background thread send too; the value reaches the observers on the main thread. */
    fun sendEvent(event: ScreenEvent) = screenEvents.postValue(event)

    fun sendOffersEvent(event: ScreenEvent) = offersEvents.postValue(event)
}

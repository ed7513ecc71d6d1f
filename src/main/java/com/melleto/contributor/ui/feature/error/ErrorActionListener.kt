package com.melleto.contributor.ui.feature.error

/** Told when the user asks to retry from the error screen; [type] is its navigation flow type. */
interface ErrorActionListener {
    fun onErrorAction(type: Int)

    fun onRetry(type: Int) = onErrorAction(type)
}

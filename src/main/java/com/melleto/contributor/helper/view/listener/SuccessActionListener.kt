package com.melleto.contributor.helper.view.listener

/**
 * Receives the result of a success/failure screen's action. The screens name the call and the
 * handler in several ways; each reaches the handler a listener overrides.
 */
interface SuccessActionListener {
    fun onResult(resultData: Any?) = onActionResult(resultData)

    fun onActionResult(resultData: Any?) = onSuccessAction(resultData)

    fun onSuccessAction(resultData: Any?) {}

    fun onAction(resultData: Any?) = onResult(resultData)

    fun onActionRequested(resultData: Any?) = onResult(resultData)
}

package com.melleto.contributor.helper.view.listener

/**
 * Receives the result of a success/failure screen's action.
 */
interface SuccessActionListener {
    fun onResult(resultData: Any?) {}
}

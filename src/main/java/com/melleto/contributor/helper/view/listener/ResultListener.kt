package com.melleto.contributor.helper.view.listener

/** Receives the result of a dialog's action. */
interface ResultListener {
    fun onResult(resultData: Any?)
}

package com.melleto.contributor.ui.feature.home.exit_job

interface ExitJobCallbackProvider {
    val terminationCallback: TerminationCallback
    val scrollCallback: ScrollCallback
}

/** The exit button was pressed. */
interface TerminationCallback {
    fun onTerminate()
}

/** The "other" reason is being typed: bring the exit button into view. */
interface ScrollCallback {
    fun onScrollToAction()
}

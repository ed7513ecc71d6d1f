package com.melleto.contributor.domain.contract

/** Screen event types the capture pages exchange with their parent. */
object CaptureContract {
    /** Sent when the instructions page opens: the parent updates its navigate-up arrow. */
    fun navigateUpEventType() = "INSTRUCTIONS_OPENED"

    /** Sent when a capture fails: the parent goes back to the instructions. */
    fun backTransitionEventType() = "CAPTURE_FAILED"
}

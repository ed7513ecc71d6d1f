/*
 * Holds the intent actions, bundle keys, error messages and numeric limits shared by the screen
 * recorder as compile-time constants in a companion object, so callers read them as
 * ScreenRecorderContract.NAME without creating an instance. Values that depend on the platform
 * level come in pre- and post-Marshmallow pairs.
 */
package com.melleto.screenrecorder.contract

/**
 * Contract class implemented to define entire ScreenRecorder contracts which are necessary for
 * smooth communication
 */
class ScreenRecorderContract {

    companion object {

        const val KEY_ERROR = "KEY_ERROR"

        /**
         * Error texts like this one are plain message strings, not keys, so changing their wording
         * changes only what is shown or logged.
         */
        const val INVALID_CONTEXT = "Please ensure context is set before setting any other attribute"

        const val INVALID_NOTIFICATION_TITLE = "Illegal Notification Title"

        const val INVALID_NOTIFICATION_SUBTITLE = "Illegal Notification Subtitle Text"

        const val INVALID_RESOURCE = "Illegal Resource Choses"

        const val STOP_ACTION = "STOP_RECORDING"

        const val RECORD_ACTION = "START_RECORDING"

        const val CANCEL_ACTION = "CANCEL_RECORDING"

        const val BUNDLED_LISTENER = "BUNDLED_LISTENER"

        const val KEY_APP_NAME = "APP_NAME"

        const val SCREEN_RECORDING_NOTIFICATION = "SCREEN_RECORDING_NOTIFICATION"

        /* Minimal frame rate of 12 */
        const val SCREEN_MINIMAL_REFRESH_RATE = 12

        const val SCREEN_MINIMAL_DENSITY_LDPI = 160

        const val SCREEN_MINIMAL_WIDTH_PX = 120

        const val SCREEN_MINIMAL_HEIGHT_PX = 120

        const val VIDEO_ENCODING_RATE_MAXIMUM = 24_000_000

        const val VIDEO_ENCODING_RATE_MINIMUM = 1_000_000

        const val FILE_EXTENSION_PRE_MARSHMALLOW = "webm"

        const val FILE_EXTENSION_POST_MARSHMALLOW = "mp4"

        const val SCREEN_RECORDING_INFO = "SCREEN_RECORDING_INFO"

        const val REQUEST_CODE = 777

        /**
         * The encoder and output-format integers pair up with the file extensions above by
         * platform level, so a caller should take all three from the same side of the Marshmallow
         * split.
         */
        const val VIDEO_ENCODER_PRE_MARSHMALLOW = 4

        const val VIDEO_ENCODER_POST_MARSHMALLOW = 2

        const val VIDEO_OUTPUT_FORMAT_PRE_MARSHMALLOW = 9

        const val VIDEO_OUTPUT_FORMAT_POST_MARSHMALLOW = 2
    }
}

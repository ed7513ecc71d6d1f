/*
 * Lifecycle states of the recording service, stored by name in preferences.
 */
package com.melleto.screenrecorder.entity

enum class ServiceState {
    NOT_INITIALIZED, STARTED, STOPPED
}

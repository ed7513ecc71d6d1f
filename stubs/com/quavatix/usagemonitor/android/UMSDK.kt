// Stand-in for the usage-monitoring vendor SDK (com.quavatix.usagemonitor), which no registry
// serves: only the members the app calls.
package com.quavatix.usagemonitor.android

object UMSDK {
    enum class PermissionStatus { PERMISSION_GRANTED, PERMISSION_REQUIRED, FEATURE_NOT_ENABLED }
}

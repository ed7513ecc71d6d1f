package com.melleto.contributor.data.entity

data class ConnectedAppGroup constructor(
    val group: String? = "None",
    var userConnectedToAllApps: Boolean,
    val apps: List<ConnectedApps>
) : Comparable<ConnectedAppGroup> {
    /**
     * Overwrites any constructor value, so the flag always derives from apps; an empty list gives
     * true.
     */
    init {
        // Connected to all apps when none of them is still "not connected"
        userConnectedToAllApps =
            apps.find { it.setupStatus == "not connected" } == null
    }

    override fun compareTo(other: ConnectedAppGroup): Int {
        return if (group ?: "None" != other.group ?: "None") 1 else 0
    }
}

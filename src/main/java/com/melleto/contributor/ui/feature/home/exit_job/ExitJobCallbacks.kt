/*
 * Bundles the activity's termination and scroll callbacks for the adapter, creating each one
 * lazily on first access.
 */
package com.melleto.contributor.ui.feature.home.exit_job

class ExitJobCallbacks(private val activity: ExitJobActivity) : ExitJobCallbackProvider {
    override val terminationCallback by lazy { UserTerminationCallback(activity) }
    override val scrollCallback by lazy { ExitJobScrollCallback(activity) }
}

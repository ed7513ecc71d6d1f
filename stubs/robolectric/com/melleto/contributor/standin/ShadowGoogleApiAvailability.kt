// Stand-in (a Robolectric shadow, on the test source path only) for Play Services' check of its own
// app, which verifies the app's signature against Google's keys (no package installed on this host
// carries them): Play Services is available when com.google.android.gms is installed at the version
// asked for or newer, else missing or outdated.
package com.melleto.contributor.standin

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int {
        val installed = try {
            context.packageManager.getPackageInfo("com.google.android.gms", 0).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            return ConnectionResult.SERVICE_MISSING
        }
        return if (installed < minApkVersion) ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED else ConnectionResult.SUCCESS
    }
}

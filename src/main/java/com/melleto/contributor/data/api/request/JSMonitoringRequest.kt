/*
 * Holds a monitoring flag, URL and function name, and makes them Parcelable. writeToParcel and the
 * Parcel constructor must keep the same order: the flag as an int, then the URL, then the
 * function.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class JSMonitoringRequest(val monitoringEnabled: Boolean, val monitoringURL: String?,val monitoringFunction: String?): Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them; only 1 becomes true, so any other int
     * reads as false.
     */
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            source.readString(),
            source.readString()
    )

    fun isMonitoringRequiredAndAvailable(): Boolean {
        // True only when enabled and the URL has a non-whitespace character, so null, "" and "   "
        // all give false.
        return monitoringEnabled && monitoringURL.isNullOrEmpty().not() && monitoringURL.isNullOrBlank().not()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (monitoringEnabled) 1 else 0)
        dest.writeString(monitoringURL)
        dest.writeString(monitoringFunction)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JSMonitoringRequest> = object : Parcelable.Creator<JSMonitoringRequest> {
            override fun createFromParcel(source: Parcel): JSMonitoringRequest {
                return JSMonitoringRequest(source)
            }

            override fun newArray(size: Int): Array<JSMonitoringRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}

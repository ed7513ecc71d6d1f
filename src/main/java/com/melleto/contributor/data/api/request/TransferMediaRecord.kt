/*
 * Holds a snapshot of a transfer's progress: a start time in milliseconds plus the bytes
 * transferred and the total bytes. It parcels these as three longs so the record can cross Android
 * component boundaries.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class TransferMediaRecord constructor(
    val systemStartTimeLongMS: Long,
    val transferredBytes: Long,
    val totalBytes: Long
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.systemStartTimeLongMS)
        dest.writeLong(this.transferredBytes)
        dest.writeLong(this.totalBytes)
    }

    /**
     * Reads the three longs in the same order writeToParcel writes them. Reordering either side
     * would swap values without any error.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readLong()
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransferMediaRecord> =
            object : Parcelable.Creator<TransferMediaRecord> {

                override fun createFromParcel(source: Parcel): TransferMediaRecord {
                    return TransferMediaRecord(source)
                }

                override fun newArray(size: Int): Array<TransferMediaRecord?> {
                    return arrayOfNulls(size)
                }

            }
    }
}

/*
 * A numbered permission step that sorts by index and can travel through a Parcel. The Parcel
 * constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable

import com.quavatix.usagemonitor.android.UMSDK

data class DataUsageStep(val index: Int, var contributorPermissionStatus: Boolean, var permissionStatus: UMSDK.PermissionStatus) : Comparable<DataUsageStep>, Parcelable {

    /**
     * Declared outside the constructor, so it is neither parcelled nor part of equals.
     */
    var renderPosition: Int = 0

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        UMSDK.PermissionStatus.values()[parcel.readInt()]
    )

    override fun compareTo(other: DataUsageStep): Int = index.compareTo(other.index)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        // Stored as one byte, 1 or 0; on reading, any nonzero byte counts as true.
        parcel.writeByte(if (contributorPermissionStatus) 1 else 0)
        // Stored as the ordinal and rebuilt by indexing values(), so the enum's constant order
        // must match on both ends.
        parcel.writeInt(permissionStatus.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataUsageStep> {
        override fun createFromParcel(parcel: Parcel): DataUsageStep {
            return DataUsageStep(parcel)
        }

        override fun newArray(size: Int): Array<DataUsageStep?> {
            return arrayOfNulls(size)
        }
    }
}

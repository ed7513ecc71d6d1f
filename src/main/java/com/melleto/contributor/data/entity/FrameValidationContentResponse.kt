/*
 * Carries whether frame content matched and an optional error type, and travels through a Parcel:
 * writeToParcel flattens it and CREATOR rebuilds it via the secondary constructor, so write and
 * read order must agree.
 */
package com.melleto.contributor.data.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class FrameValidationContentResponse(
        val contentMatched: Boolean,
        val errorType: FrameValidationErrorType? = null
) : Parcelable {
    /**
     * The boolean goes as 1 or 0, then the enum ordinal boxed by writeValue so a null error type
     * survives.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (contentMatched) 1 else 0))
        writeValue(errorType?.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameValidationContentResponse> = object : Parcelable.Creator<FrameValidationContentResponse> {
            override fun createFromParcel(source: Parcel): FrameValidationContentResponse = FrameValidationContentResponse(source)
            override fun newArray(size: Int): Array<FrameValidationContentResponse?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in write order; a stored ordinal of 1 maps through values() to
     * NEGATIVE_MARKERS_FOUND, and null stays null.
     */
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            source.readValue(Int::class.java.classLoader)?.let { FrameValidationErrorType.values()[it as Int] }
    )
}

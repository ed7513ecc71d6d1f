/*
 * Carries what is needed to fetch one transaction's details and builds the request path from it.
 * It implements Parcelable by hand so it can be passed between Android components, and the Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.melleto.contributor.data.api.request

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class TransactionDetailRequest constructor(
    val transactionType: String,
    val id: Int,
    val transactionAppType: String? = null
) : Parcelable {

    val transactionPathForRequest: String
        get() {
            // A "connected-app" type with app type "X" and id 42 gives "connected-apps/X/jobs/42",
            // and any other type gives "transactions/42".
            return if (transactionType == "connected-app") {
                "connected-apps/$transactionAppType/jobs/$id"
            } else {
                "transactions/$id"
            }
        }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.transactionType)
        dest.writeInt(this.id)
        dest.writeString(this.transactionAppType)
    }

    /**
     * Reads the type, then the id, then the nullable app type. The type can be asserted non-null
     * because writeToParcel always writes a non-null value in that slot.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readInt(),
        source.readString()
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransactionDetailRequest> =
            object : Parcelable.Creator<TransactionDetailRequest> {

                override fun createFromParcel(source: Parcel): TransactionDetailRequest {
                    return TransactionDetailRequest(source)
                }

                override fun newArray(size: Int): Array<TransactionDetailRequest?> {
                    return arrayOfNulls(size)

                }

            }
    }
}

/*
 * Holds a label and transaction ID as an immutable pair that can travel through a Parcel. Both
 * fields take part in equality, hashing and the Parcel form, while ordering uses the label alone.
 */
package com.melleto.contributor.domain.contract

import android.os.Parcel
import android.os.Parcelable

class TransactionDetailsSupportAction(
    val label: String,
    val transactionID: String
) : Comparable<TransactionDetailsSupportAction>, Parcelable {
    /**
     * Rebuilds an instance from a Parcel, reading label then transactionID in the same order
     * writeToParcel writes them; a null string in either slot throws from the non-null assertion.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    /**
     * Ordering compares labels only, so two actions with equal labels but different transaction
     * IDs compare as 0 even though equals returns false.
     */
    override fun compareTo(other: TransactionDetailsSupportAction): Int {
        return label.compareTo(other.label)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with(dest) {
            writeString(label)
            writeString(transactionID)
        }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransactionDetailsSupportAction) return false

        if (label != other.label) return false
        if (transactionID != other.transactionID) return false

        return true
    }

    /**
     * Combines both fields the same way equals compares them, e.g. label hash 97 and transactionID
     * hash 98 give 31 * 97 + 98 = 3105.
     */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + transactionID.hashCode()
        return result
    }

    override fun toString(): String {
        return "TransactionDetailsSupportAction(label=$label, transactionID=$transactionID)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionDetailsSupportAction> =
            object : Parcelable.Creator<TransactionDetailsSupportAction> {
                override fun createFromParcel(source: Parcel): TransactionDetailsSupportAction =
                    TransactionDetailsSupportAction(source)

                override fun newArray(size: Int): Array<TransactionDetailsSupportAction?> =
                    arrayOfNulls(size)
            }
    }
}

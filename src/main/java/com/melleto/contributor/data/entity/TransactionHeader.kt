/*
 * Header for a transaction group that sorts only by comparing icon type strings, ignoring the
 * title and subtitle.
 */
package com.melleto.contributor.data.entity

class TransactionHeader(val iconType: String, val title: String, val subTitle: String): Comparable<TransactionHeader>{
    override fun compareTo(other: TransactionHeader): Int {
        return iconType.compareTo(other.iconType)
    }

}

/*
 * Wraps any comparable payload with a sequence number and type; comparison gives 0 for equal
 * sequences, otherwise 1.
 */
package com.melleto.contributor.data.entity

data class MyDataItem(
   val data: Comparable<*>,
    val itemSequence: Int,
    val type: Int
) : Comparable<MyDataItem> {
    override fun compareTo(other: MyDataItem): Int {
        return if (itemSequence == other.itemSequence) {
            0
        } else {
            1
        }
    }
}

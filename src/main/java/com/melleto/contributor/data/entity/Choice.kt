/*
 * Choice read from JSON, with a label, a string value and an optional low-high integer range.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Choice(
    @SerializedName("high")
    val high: Int? = null,
    @SerializedName("label")
    val label: Label? = null,
    @SerializedName("low")
    val low: Int? = null,
    @SerializedName("value")
    val value: String? = null

): Comparable<Choice>{
    /**
     * Compares by value only: equal values, both null included, give 0, and any other pair gives 1
     * in both directions, so "a" vs "b" and "b" vs "a" both return 1.
     */
    override fun compareTo(other: Choice): Int =
        if (this.value == other.value){
            0
        }else{
            1
        }
}

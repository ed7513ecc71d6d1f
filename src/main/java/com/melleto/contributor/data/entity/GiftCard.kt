/*
 * Gson model of a gift card, each property bound to its JSON key by SerializedName, with nested
 * image and amount-range types; cards sort by id.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class GiftCard(
    @SerializedName("available_amounts_lcy")
    val availableAmountsLcy: List<Int>,
    @SerializedName("category")
    val category: String,
    @SerializedName("countries")
    val countries: List<String>,
    @SerializedName("country")
    val country: Any,
    @SerializedName("id")
    val id: String,
    @SerializedName("images")
    val images: Images,
    @SerializedName("name")
    val name: String,
    @SerializedName("skus")
    val skus: List<Sku>
) : Comparable<GiftCard> {

    /**
     * Orders by id; returns 0 only for matching ids.
     */
    override fun compareTo(other: GiftCard): Int {
        // Plain String comparison is case-sensitive by code unit, so "B" sorts before "a".
        return this.id.compareTo(other.id)
    }


    data class Images(
        @SerializedName("card")
        val card: String
    )


    data class Sku(
        @SerializedName("max")
        val max: Int,
        @SerializedName("min")
        val min: Int
    )
}

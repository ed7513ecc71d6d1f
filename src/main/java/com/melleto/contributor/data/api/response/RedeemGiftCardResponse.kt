/*
 * Gson-mapped gift card redemption result; currency_code is deserialized directly into the
 * Currency entity rather than kept as a string.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName
import com.melleto.contributor.data.entity.Currency

data class RedeemGiftCardResponse(

    @SerializedName( "redemption_type") val redemptionType: String,
    val title: String,
    val message: String,
    @SerializedName( "gift_id") val giftId: String,
    val status : String,
    val amount : Float,
    @SerializedName( "currency_code") val currencyCode: Currency
)

package com.melleto.contributor.data.api.response

import com.google.gson.annotations.c_2
import com.melleto.contributor.data.entity.Currency

/**
 * currencyCode is typed as the Currency entity rather than a plain String.
 */
data class RedeemGiftCardResponse(

    @c_2( "redemption_type") val redemptionType: String,
    val title: String,
    val message: String,
    @c_2( "gift_id") val giftId: String,
    val status : String,
    val amount : Float,
    @c_2( "currency_code") val currencyCode: Currency
)

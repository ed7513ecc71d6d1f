/*
 * Gson target for one wallet transaction: its id, an icon type string, title and subtitle, and a
 * list of WalletTransactionSection entries.
 */
package com.melleto.contributor.data.api.response

import com.google.gson.annotations.SerializedName

data class WalletTransactionDetails constructor(
    @SerializedName ("id")               val transactionId: Int,
    @SerializedName ("title_icon")       val titleIconType: String,
    @SerializedName ("title")            val title: String,
    @SerializedName ("sub_title")        val subTitle: String,
    @SerializedName ("sections")         val sections: List<WalletTransactionSection>
)

/*
 * String constants naming the kinds of wallet, held in a companion object.
 */
package com.melleto.contributor.data.entity

class WalletType {
    companion object {

        const val DEFAULT = "default"
        const val PAYPAL = "paypal"
        const val AC = "acpoints"

    }
}

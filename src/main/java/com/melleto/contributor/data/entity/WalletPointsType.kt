/*
 * String constants naming the kinds of wallet points, held in a companion object.
 */
package com.melleto.contributor.data.entity

class WalletPointsType {
    companion object {

        const val MSR = "msr"
        const val AC = "acpoints"
    }
}

/*
 * Room result type holding three nullable columns, each bound to its property by ColumnInfo name.
 */
package com.melleto.contributor.data.entity

import androidx.room.ColumnInfo

data class ObservedUser(
        @ColumnInfo(name = "is_fraud_suspect")
        val isFraudSuspect: Boolean?,
        @ColumnInfo(name = "balance_msr")
        val balanceMSR: Int?,
        @ColumnInfo(name = "fraud_message")
        val fraudMessage: String?
)

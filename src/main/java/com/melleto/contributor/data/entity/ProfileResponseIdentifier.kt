/*
 * Pairs a response value reference with its display label.
 */
package com.melleto.contributor.data.entity

data class ProfileResponseIdentifier(
    val valueRef: String,
    val valueLabel: String
)

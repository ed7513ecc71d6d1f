/*
 * Integer lower and upper bounds for a file-size check, keyed by their property names.
 */
package com.melleto.contributor.data.entity

data class CheckFileSizeParams(
    val lower: Int,
    val upper: Int
)

/*
 * Identifies a profile question by category label, question label and reference string.
 */
package com.melleto.contributor.data.entity

data class ProfileAttributeIdentifier(
        val categoryLabel: String,
        val questionLabel: String,
        val questionRef: String)

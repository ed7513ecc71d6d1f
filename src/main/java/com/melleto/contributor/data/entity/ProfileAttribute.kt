/*
 * Pairs a question identifier with its response identifier.
 */
package com.melleto.contributor.data.entity

data class ProfileAttribute(
        val profileAttributeIdentifier: ProfileAttributeIdentifier,
        val profileAttributeResponseIdentifier: ProfileResponseIdentifier) : Comparable<ProfileAttribute> {

    /**
     * Orders by category label alone, so two attributes in the same category compare as zero even
     * when they are not equal.
     */
    override fun compareTo(other: ProfileAttribute): Int {
        return profileAttributeIdentifier.categoryLabel.compareTo(other.profileAttributeIdentifier.categoryLabel)
    }
}

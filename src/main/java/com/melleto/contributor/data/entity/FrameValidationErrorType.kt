/*
 * Parcelled by ordinal, so reordering constants changes decoded values.
 */
package com.melleto.contributor.data.entity

enum class FrameValidationErrorType {
    POSITIVE_MARKERS_NOT_FOUND,
    NEGATIVE_MARKERS_FOUND
}

package com.melleto.contributor.domain.contract

/**
 * A list item whose card rounds some of its corners; the adapter sets which.
 */
interface CornersAware {
    var cornersType: Int
}

/*
 * Wraps a list of feed stories; ordering compares the data class hash codes, which derive from the
 * list's contents.
 */
package com.melleto.contributor.data.entity

import com.melleto.contributor.data.api.response.StoryItem

data class Stories(val feedStories: List<StoryItem>) : Comparable<Stories> {
    override fun compareTo(other: Stories): Int {
        return this.hashCode().compareTo(other.hashCode())
    }
}

/*
 * Bundles an integer code with title and description strings.
 */
package com.melleto.contributor.data.entity

data class FeedEmptyPlaceHolderDetail(val unicode: Int, val title: String, val description: String)

package com.melleto.contributor.utils

/**
 * A page flow of the feed: type 0 loads the whole feed, 4 refreshes the offers and 5 marks one
 * offer, named by value.
 */
data class NotificationAction(val type: Int, val value: Any)

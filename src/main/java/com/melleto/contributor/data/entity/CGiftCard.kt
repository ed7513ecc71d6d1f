/*
 * Pairs a gift card with a currency. compareTo gives 0 for equal card ids and 1 otherwise.
 */
package com.melleto.contributor.data.entity

class CGiftCard(val giftCard: GiftCard, val currency: Currency): Comparable<CGiftCard> {
	var itemPosition: Int = -1

	override fun compareTo(other: CGiftCard): Int {
		if (giftCard.id != other.giftCard.id) return 1
		return 0

	}
}

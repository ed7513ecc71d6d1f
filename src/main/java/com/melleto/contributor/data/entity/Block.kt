/*
 * Describes one survey block read from JSON, plus a response that is attached locally after
 * parsing.
 */
package com.melleto.contributor.data.entity

import com.google.gson.annotations.SerializedName

data class Block(
	@SerializedName("question") val question: Question? = null,
	@SerializedName("question_source") val questionSource: QuestionSource? = null,
	@SerializedName("screen_capture") val screenCapture: ScreenCapture? = null,
	@SerializedName("type") val type: String? = null,
	@SerializedName("//") val blockId: String? = null,
	var blockResponse: SurveyResponse? = null
): Comparable<Block> {

	override fun compareTo(other: Block): Int {
		// Differing question ids always give 1, so this reports only equality and no usable order.
		if (question?.id != other.question?.id) return 1
		return 0

	}
}

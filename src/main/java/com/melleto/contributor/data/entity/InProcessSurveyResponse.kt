/*
 * Room row keyed by question id that holds the answers to one survey question while the survey is
 * in progress. It can report whether the answers are complete and render them as a quoted
 * name/value pair.
 */
package com.melleto.contributor.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.jvm.Transient

@Entity(tableName = "IN_PROCESS_SURVEY_RESPONSE")
data class InProcessSurveyResponse(@PrimaryKey @ColumnInfo(name = "question_id") val questionId: String,
                                   @ColumnInfo(name = "response") val responses: List<String>?,
                                   @ColumnInfo(name = "is_profile")
                                   @Transient val isProfileItem: Boolean) {
    /**
     * True only when responses is non-null, non-empty and has no "" or literal "null" entry:
     * ["a",""] gives false, and null gives false through the elvis.
     */
    val isResponseComplete: Boolean
        get() = responses?.run {
            contains("null") or contains("") or (responses.isNullOrEmpty())
        }?.not() ?: false

    /**
     * Answers are joined with ", ", so q1 with [a,b] yields "q1":"a, b".
     */
    fun toQuoteEscapedNameValuePair(): String = "\"$questionId\":\"${responses?.joinToString()}\""
}

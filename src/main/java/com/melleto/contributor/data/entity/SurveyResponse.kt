/*
 * Room table row that stores one question's answers, with helpers to check completeness and format
 * the answers as a quoted name-value pair.
 */
package com.melleto.contributor.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "SURVEY_RESPONSE")
data class SurveyResponse(
        @PrimaryKey
        @ColumnInfo(name = "question_id") val questionId: String,
        @ColumnInfo(name = "response") val responses: List<String>,
        @ColumnInfo(name = "is_profile") @Transient val isProfileItem: Boolean) {

    /**
     * This is false for an empty list or for any entry that is empty or the literal text "null";
     * for example, ["a", ""] is incomplete.
     */
    fun isResponseComplete() = !(responses.contains("null") or responses.contains("") or responses.isEmpty());

    fun toQuoteEscapedNameValuePair(): String {
        // With the default ", " separator, answers ["a", "b"] for question q1 give "q1":"a, b".
        return "\"$questionId\":\"${responses.joinToString()}\""
    }
}

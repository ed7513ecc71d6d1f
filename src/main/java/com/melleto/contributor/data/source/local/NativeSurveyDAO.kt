/*
 * Room DAO for profile surveys and for two tables of per-question answers: in-process responses
 * and processed responses. Nearly every response query also filters on is_profile, so profile and
 * non-profile answers for the same question id are stored and cleared separately. Inserts replace
 * any row with the same primary key and return the new row ids. Deletes return the number of rows
 * removed, which is 0 when nothing matched.
 */
package com.melleto.contributor.data.source.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.data.entity.SurveyResponse

@Dao
interface NativeSurveyDAO {

    /**
     * REPLACE means saving a survey whose key already exists overwrites the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveNativeSurvey(profileSurvey: ProfileSurvey): Long

    /**
     * The caller builds the SQL; observedEntities tells Room this query reads the profile survey
     * table. Null is returned when no row matches.
     */
    @RawQuery(observedEntities = [ProfileSurvey::class])
    fun getNativeSurvey(query: SupportSQLiteQuery): ProfileSurvey?

    @Query("DELETE FROM PROFILE_SURVEY")
    fun clearSurveyPages(): Int

    /**
     * Returns null when no in-process answer exists for this question and flag.
     */
    @Query("SELECT * FROM IN_PROCESS_SURVEY_RESPONSE WHERE question_id =:questionId AND is_profile=:isProfileItem")
    fun getNativeSurveyInProcessResponse(questionId: String, isProfileItem: Boolean): InProcessSurveyResponse?

    @Query("SELECT * FROM SURVEY_RESPONSE WHERE question_id =:questionId AND is_profile=:isProfileItem")
    fun getNativeSurveyProcessedResponse(questionId: String, isProfileItem: Boolean): SurveyResponse?

    @Query("DELETE FROM SURVEY_RESPONSE WHERE question_id = (:questionId) AND is_profile=:isProfileItem")
    fun clearProcessedSurveyResponse(questionId: String, isProfileItem: Boolean):Int

    /**
     * Returns the row id of the inserted or replaced row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveNativeSurveyInProcessResponse(inProcessSurveyResponse: InProcessSurveyResponse):Long

    /**
     * Returns one row id per input item, in the same order as the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveNativeSurveyInProcessResponses(inProcessSurveyResponse: List<InProcessSurveyResponse>): List<Long>

    /**
     * Processed responses are saved in bulk with replace semantics, so resaving an answer
     * overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveNativeSurveyProcessedResponses(processedSurveyResponses: List<SurveyResponse>): List<Long>

    /**
     * Removes only the in-process answer for this question and flag; the processed table is
     * untouched.
     */
    @Query("DELETE FROM IN_PROCESS_SURVEY_RESPONSE WHERE question_id=:questionId AND is_profile=:isProfileItem")
    fun clearInProcessResponse(questionId: String, isProfileItem: Boolean):Int

    /**
     * Reads all in-process answers for one flag, and an empty table gives an empty list.
     */
    @Query("SELECT * FROM IN_PROCESS_SURVEY_RESPONSE WHERE is_profile=:isProfileItem")
    fun getInProcessResponses(isProfileItem: Boolean): List<InProcessSurveyResponse>

    /**
     * Reads all processed answers that carry the given profile flag.
     */
    @Query("SELECT * FROM SURVEY_RESPONSE WHERE is_profile=:isProfileItem")
    fun getProcessedResponses(isProfileItem: Boolean): List<SurveyResponse>

    /**
     * Clears every processed answer for one flag; the opposite flag's rows stay.
     */
    @Query("DELETE FROM SURVEY_RESPONSE WHERE is_profile=:isProfileItem")
    fun clearProcessedSurveyResponses(isProfileItem: Boolean):Int

    /**
     * Clears every in-process answer for the given flag.
     */
    @Query("DELETE FROM IN_PROCESS_SURVEY_RESPONSE WHERE is_profile=:isProfileItem")
    fun clearInProcessResponses(isProfileItem: Boolean):Int



}

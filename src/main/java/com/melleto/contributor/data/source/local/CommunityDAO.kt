/*
 * Room DAO over COMMUNITY_SLUG, where IS_CURRENT_FOR_ONBOARDING marks the onboarding community.
 * Making a slug current takes markCommunityForOnBoarding plus markOtherCommunitiesAsNonDefault,
 * since the first sets the flag without clearing it on other rows. getMyCommunity reads the
 * flagged row, and deleteNonDefaultCommunities keeps it.
 */
package com.melleto.contributor.data.source.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import com.melleto.contributor.data.entity.Community

@Dao
interface CommunityDAO {
    @Query("DELETE FROM COMMUNITY_SLUG")
    fun deleteAllCommunities(): Int

    /**
     * Deletes only rows not flagged current for onboarding; the flagged row remains.
     */
    @Query("DELETE FROM COMMUNITY_SLUG WHERE IS_CURRENT_FOR_ONBOARDING=0")
    fun deleteNonDefaultCommunities(): Int

    @Query("SELECT * FROM COMMUNITY_SLUG")
    fun getAllCommunities(): List<Community>

    /**
     * The return type is nullable so that Room can return null when no row is flagged.
     */
    @Query("SELECT * FROM COMMUNITY_SLUG WHERE IS_CURRENT_FOR_ONBOARDING=1")
    fun getMyCommunity(): Community?

    @Insert(onConflict = REPLACE)
    fun saveCommunity(community: Community): Long

    @Query("SELECT * FROM COMMUNITY_SLUG where SLUG =:communitySlug")
    fun getCommunityFromSlug(communitySlug: String): Community?

    @Query("UPDATE COMMUNITY_SLUG SET IS_CURRENT_FOR_ONBOARDING = 1 WHERE SLUG =:communitySlug")
    fun markCommunityForOnBoarding(communitySlug: String)

    @Query("UPDATE COMMUNITY_SLUG SET IS_CANCELABLE=1")
    fun markAllCommunitesAsCancelable(): Int

    /**
     * Returns the count of updated rows; the named slug's own flag is left unchanged.
     */
    @Query("UPDATE COMMUNITY_SLUG SET IS_CURRENT_FOR_ONBOARDING = 0 WHERE SLUG !=:communitySlug")
    fun markOtherCommunitiesAsNonDefault(communitySlug: String): Int
}

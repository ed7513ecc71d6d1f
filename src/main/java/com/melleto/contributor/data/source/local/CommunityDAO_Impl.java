/*
 * Keeps community records in the SQLite table COMMUNITY_SLUG through Room, flattening each
 * Community and its three nested groups (colors, images, text) into 23 flat columns on write and
 * rebuilding them on read. The constructor builds one insertion adapter and five shared statements
 * against the same RoomDatabase. Each write method acquires its statement, binds it, runs it
 * inside a database transaction and releases it. Each read acquires a pooled query, maps cursor
 * rows to Community objects and frees both cursor and query in a finally block. The
 * IS_CURRENT_FOR_ONBOARDING flag marks the onboarding community, and setting it on one slug does
 * not clear it elsewhere, so callers pair markCommunityForOnBoarding with
 * markOtherCommunitiesAsNonDefault to leave a single flagged row.
 */
package com.melleto.contributor.data.source.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melleto.contributor.data.entity.Community;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silences unchecked and deprecation warnings for every member of the class, including the
 * anonymous adapter and statement subclasses.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommunityDAO_Impl implements CommunityDAO {
  // Database that every statement and query here runs against; its beginTransaction and
  // endTransaction calls bracket each write.
  private final RoomDatabase __db;

  // Writes one Community per call with INSERT OR REPLACE, so a row that clashes with an existing
  // row on the table's key or unique constraint replaces that row instead of failing.
  private final EntityInsertionAdapter<Community> __insertionAdapterOfCommunity;

  // Each SharedSQLiteStatement field holds fixed SQL and reuses one compiled statement while it is
  // not in use. Callers must pair every acquire with a release, and the methods here do so in
  // finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCommunities;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDefaultCommunities;

  // Sets the onboarding flag on the rows whose SLUG equals the bound argument.
  private final SharedSQLiteStatement __preparedStmtOfMarkCommunityForOnBoarding;

  // Clears the onboarding flag on every row whose SLUG differs from the bound argument.
  private final SharedSQLiteStatement __preparedStmtOfMarkOtherCommunitiesAsNonDefault;

  // Sets IS_CANCELABLE on the whole table; this statement binds no arguments.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllCommunitesAsCancelable;

  // Only wires up the adapter and statements; each one builds its statement from createQuery when
  // it is first acquired, not here.
  public CommunityDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommunity = new EntityInsertionAdapter<Community>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions 1 to 23 used in bind below, so adding or
        // moving a column means changing both the list and every index in step.
        return "INSERT OR REPLACE INTO `COMMUNITY_SLUG` (`IS_CURRENT_FOR_ONBOARDING`,`IS_CANCELABLE`,`ACCESS`,`COMMUNITY_ID`,`NAME`,`REDEMPTION_TYPE`,`ROYALTY_PERCENTAGE_FROM_RATE`,`SLUG`,`INTRO_SCREEN_BACKGROUND`,`INTRO_SCREEN_BUTTON`,`INTRO_SCREEN_BUTTON_TEXT`,`INTRO_SCREEN_TEXT`,`PILL`,`PRIMARY`,`LOGO`,`LOGO_DARK_BACKGROUND`,`LOGO_INTRO_SCREEN`,`WELCOME_CARD`,`ACCESSIBILITY_URL`,`CONTACT_URL`,`INTRO_BLURB`,`PRIVACY_POLICY_URL`,`TERMS_OF_SERVICE_URL`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Community value) {
        final int _tmp;
        // Booleans are stored as integers, for example isCurrentForOnBoarding true binds 1 and
        // false binds 0; the read side turns any nonzero value back into true.
        _tmp = value.isCurrentForOnBoarding() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isCancelable() ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        if (value.getAccess() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccess());
        }
        // Community id is bound as a number with no NULL branch, unlike the string columns around
        // it.
        stmt.bindLong(4, value.getCommunityId());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getRedemptionType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRedemptionType());
        }
        if (value.getRoyaltyPercentageFromRate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoyaltyPercentageFromRate());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSlug());
        }
        // Color group occupies positions 9 to 14; when the group object is null the else branch
        // still binds all six as NULL, so every placeholder gets a value on each insert.
        final Community.ColorProperties _tmpColorProperties = value.getColorProperties();
        if (_tmpColorProperties != null) {
          if (_tmpColorProperties.getIntroScreenBackground() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpColorProperties.getIntroScreenBackground());
          }
          if (_tmpColorProperties.getIntroScreenButton() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpColorProperties.getIntroScreenButton());
          }
          if (_tmpColorProperties.getIntroScreenButtonText() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpColorProperties.getIntroScreenButtonText());
          }
          if (_tmpColorProperties.getIntroScreenText() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpColorProperties.getIntroScreenText());
          }
          if (_tmpColorProperties.getPill() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpColorProperties.getPill());
          }
          if (_tmpColorProperties.getPrimary() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpColorProperties.getPrimary());
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // Image group occupies positions 15 to 18 with the same rule: a null group binds four
        // NULLs.
        final Community.ImageProperties _tmpImageProperties = value.getImageProperties();
        if (_tmpImageProperties != null) {
          if (_tmpImageProperties.getLogo() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpImageProperties.getLogo());
          }
          if (_tmpImageProperties.getLogoDarkBackground() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpImageProperties.getLogoDarkBackground());
          }
          if (_tmpImageProperties.getLogoIntroScreen() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpImageProperties.getLogoIntroScreen());
          }
          if (_tmpImageProperties.getWelcomeCard() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpImageProperties.getWelcomeCard());
          }
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        // Text group occupies positions 19 to 23; a null group binds five NULLs.
        final Community.TextProperties _tmpTextProperties = value.getTextProperties();
        if (_tmpTextProperties != null) {
          if (_tmpTextProperties.getAccessibilityUrl() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpTextProperties.getAccessibilityUrl());
          }
          if (_tmpTextProperties.getContactUrl() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpTextProperties.getContactUrl());
          }
          if (_tmpTextProperties.getIntroBlurb() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpTextProperties.getIntroBlurb());
          }
          if (_tmpTextProperties.getPrivacyPolicyUrl() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpTextProperties.getPrivacyPolicyUrl());
          }
          if (_tmpTextProperties.getTermsOfServiceUrl() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpTextProperties.getTermsOfServiceUrl());
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
      }
    };
    // Removes every row regardless of flags.
    this.__preparedStmtOfDeleteAllCommunities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM COMMUNITY_SLUG";
        return _query;
      }
    };
    // Removes only rows whose onboarding flag is 0, keeping any flagged community.
    this.__preparedStmtOfDeleteNonDefaultCommunities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM COMMUNITY_SLUG WHERE IS_CURRENT_FOR_ONBOARDING=0";
        return _query;
      }
    };
    // With a NULL argument, SLUG = NULL is never true in SQL, so no row is updated.
    this.__preparedStmtOfMarkCommunityForOnBoarding = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE COMMUNITY_SLUG SET IS_CURRENT_FOR_ONBOARDING = 1 WHERE SLUG =?";
        return _query;
      }
    };
    // Rows whose SLUG is NULL are never cleared, because NULL != 'x' evaluates to NULL rather than
    // true; a NULL argument likewise clears nothing.
    this.__preparedStmtOfMarkOtherCommunitiesAsNonDefault = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE COMMUNITY_SLUG SET IS_CURRENT_FOR_ONBOARDING = 0 WHERE SLUG !=?";
        return _query;
      }
    };
    // Unconditional update, so every existing row ends with IS_CANCELABLE set to 1.
    this.__preparedStmtOfMarkAllCommunitesAsCancelable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE COMMUNITY_SLUG SET IS_CANCELABLE=1";
        return _query;
      }
    };
  }

  // Returns the SQLite row id of the inserted row. Under REPLACE a clashing old row is deleted
  // first and the new one inserted, so the id may differ from the old row's id.
  @Override
  public long saveCommunity(final Community community) {
    // Room's check, repeated in each method, that this blocking call is not made inside a
    // suspending transaction on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    try {
      long _result = __insertionAdapterOfCommunity.insertAndReturnId(community);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows deleted, which is 0 on an empty table.
  @Override
  public int deleteAllCommunities() {
    __db.assertNotSuspendingTransaction();
    // Statement is acquired before the transaction opens and released only after it ends, in the
    // finally block, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCommunities.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCommunities.release(_stmt);
    }
  }

  // Returns how many unflagged rows were removed. Example: three rows with only one flagged
  // returns 2 and leaves that one row.
  @Override
  public int deleteNonDefaultCommunities() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonDefaultCommunities.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNonDefaultCommunities.release(_stmt);
    }
  }

  // Reads every row with no ORDER BY, so list order is whatever SQLite returns. An empty table
  // yields an empty list, never null.
  @Override
  public List<Community> getAllCommunities() {
    final String _sql = "SELECT * FROM COMMUNITY_SLUG";
    // Pooled query with zero bind arguments; it goes back to the pool through release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the live cursor rather than an in-memory copy, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop. getColumnIndexOrThrow throws
      // if a column is absent, so a table lacking any of the 23 columns fails before any row is
      // read.
      final int _cursorIndexOfIsCurrentForOnBoarding = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_CURRENT_FOR_ONBOARDING");
      final int _cursorIndexOfIsCancelable = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_CANCELABLE");
      final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "ACCESS");
      final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "COMMUNITY_ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRedemptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "REDEMPTION_TYPE");
      final int _cursorIndexOfRoyaltyPercentageFromRate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROYALTY_PERCENTAGE_FROM_RATE");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "SLUG");
      final int _cursorIndexOfIntroScreenBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BACKGROUND");
      final int _cursorIndexOfIntroScreenButton = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BUTTON");
      final int _cursorIndexOfIntroScreenButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BUTTON_TEXT");
      final int _cursorIndexOfIntroScreenText = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_TEXT");
      final int _cursorIndexOfPill = CursorUtil.getColumnIndexOrThrow(_cursor, "PILL");
      final int _cursorIndexOfPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "PRIMARY");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO");
      final int _cursorIndexOfLogoDarkBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO_DARK_BACKGROUND");
      final int _cursorIndexOfLogoIntroScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO_INTRO_SCREEN");
      final int _cursorIndexOfWelcomeCard = CursorUtil.getColumnIndexOrThrow(_cursor, "WELCOME_CARD");
      final int _cursorIndexOfAccessibilityUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ACCESSIBILITY_URL");
      final int _cursorIndexOfContactUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTACT_URL");
      final int _cursorIndexOfIntroBlurb = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_BLURB");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PRIVACY_POLICY_URL");
      final int _cursorIndexOfTermsOfServiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "TERMS_OF_SERVICE_URL");
      // List is presized to the cursor's row count, since the loop adds exactly one item per row.
      final List<Community> _result = new ArrayList<Community>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Community _item;
        final boolean _tmpIsCurrentForOnBoarding;
        final int _tmp;
        // Integer flag is turned back into a boolean by testing for nonzero, so a stored 1, or any
        // other nonzero such as 2, reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentForOnBoarding);
        _tmpIsCurrentForOnBoarding = _tmp != 0;
        final boolean _tmpIsCancelable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCancelable);
        _tmpIsCancelable = _tmp_1 != 0;
        final String _tmpAccess;
        // Each string column is tested with isNull first, so a NULL column becomes a Java null
        // field rather than going through getString.
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmpAccess = null;
        } else {
          _tmpAccess = _cursor.getString(_cursorIndexOfAccess);
        }
        final int _tmpCommunityId;
        // Read with getInt, while saveCommunity binds this column with bindLong.
        _tmpCommunityId = _cursor.getInt(_cursorIndexOfCommunityId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRedemptionType;
        if (_cursor.isNull(_cursorIndexOfRedemptionType)) {
          _tmpRedemptionType = null;
        } else {
          _tmpRedemptionType = _cursor.getString(_cursorIndexOfRedemptionType);
        }
        final String _tmpRoyaltyPercentageFromRate;
        if (_cursor.isNull(_cursorIndexOfRoyaltyPercentageFromRate)) {
          _tmpRoyaltyPercentageFromRate = null;
        } else {
          _tmpRoyaltyPercentageFromRate = _cursor.getString(_cursorIndexOfRoyaltyPercentageFromRate);
        }
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final Community.ColorProperties _tmpColorProperties;
        // Color group is built only when at least one of its six columns is non-NULL. Example: a
        // Community saved with a ColorProperties whose fields are all null reads back with
        // colorProperties null, while one with only PILL set reads back as a ColorProperties
        // holding the pill value and five nulls.
        if (!(_cursor.isNull(_cursorIndexOfIntroScreenBackground) && _cursor.isNull(_cursorIndexOfIntroScreenButton) && _cursor.isNull(_cursorIndexOfIntroScreenButtonText) && _cursor.isNull(_cursorIndexOfIntroScreenText) && _cursor.isNull(_cursorIndexOfPill) && _cursor.isNull(_cursorIndexOfPrimary))) {
          final String _tmpIntroScreenBackground;
          if (_cursor.isNull(_cursorIndexOfIntroScreenBackground)) {
            _tmpIntroScreenBackground = null;
          } else {
            _tmpIntroScreenBackground = _cursor.getString(_cursorIndexOfIntroScreenBackground);
          }
          final String _tmpIntroScreenButton;
          if (_cursor.isNull(_cursorIndexOfIntroScreenButton)) {
            _tmpIntroScreenButton = null;
          } else {
            _tmpIntroScreenButton = _cursor.getString(_cursorIndexOfIntroScreenButton);
          }
          final String _tmpIntroScreenButtonText;
          if (_cursor.isNull(_cursorIndexOfIntroScreenButtonText)) {
            _tmpIntroScreenButtonText = null;
          } else {
            _tmpIntroScreenButtonText = _cursor.getString(_cursorIndexOfIntroScreenButtonText);
          }
          final String _tmpIntroScreenText;
          if (_cursor.isNull(_cursorIndexOfIntroScreenText)) {
            _tmpIntroScreenText = null;
          } else {
            _tmpIntroScreenText = _cursor.getString(_cursorIndexOfIntroScreenText);
          }
          final String _tmpPill;
          if (_cursor.isNull(_cursorIndexOfPill)) {
            _tmpPill = null;
          } else {
            _tmpPill = _cursor.getString(_cursorIndexOfPill);
          }
          final String _tmpPrimary;
          if (_cursor.isNull(_cursorIndexOfPrimary)) {
            _tmpPrimary = null;
          } else {
            _tmpPrimary = _cursor.getString(_cursorIndexOfPrimary);
          }
          _tmpColorProperties = new Community.ColorProperties(_tmpIntroScreenBackground,_tmpIntroScreenButton,_tmpIntroScreenButtonText,_tmpIntroScreenText,_tmpPill,_tmpPrimary);
        }  else  {
          _tmpColorProperties = null;
        }
        final Community.ImageProperties _tmpImageProperties;
        // Same rule for the image group: all four image columns NULL gives a null ImageProperties,
        // otherwise one is built with the present values.
        if (!(_cursor.isNull(_cursorIndexOfLogo) && _cursor.isNull(_cursorIndexOfLogoDarkBackground) && _cursor.isNull(_cursorIndexOfLogoIntroScreen) && _cursor.isNull(_cursorIndexOfWelcomeCard))) {
          final String _tmpLogo;
          if (_cursor.isNull(_cursorIndexOfLogo)) {
            _tmpLogo = null;
          } else {
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
          }
          final String _tmpLogoDarkBackground;
          if (_cursor.isNull(_cursorIndexOfLogoDarkBackground)) {
            _tmpLogoDarkBackground = null;
          } else {
            _tmpLogoDarkBackground = _cursor.getString(_cursorIndexOfLogoDarkBackground);
          }
          final String _tmpLogoIntroScreen;
          if (_cursor.isNull(_cursorIndexOfLogoIntroScreen)) {
            _tmpLogoIntroScreen = null;
          } else {
            _tmpLogoIntroScreen = _cursor.getString(_cursorIndexOfLogoIntroScreen);
          }
          final String _tmpWelcomeCard;
          if (_cursor.isNull(_cursorIndexOfWelcomeCard)) {
            _tmpWelcomeCard = null;
          } else {
            _tmpWelcomeCard = _cursor.getString(_cursorIndexOfWelcomeCard);
          }
          _tmpImageProperties = new Community.ImageProperties(_tmpLogo,_tmpLogoDarkBackground,_tmpLogoIntroScreen,_tmpWelcomeCard);
        }  else  {
          _tmpImageProperties = null;
        }
        final Community.TextProperties _tmpTextProperties;
        // Same rule for the five text columns: all NULL gives a null TextProperties.
        if (!(_cursor.isNull(_cursorIndexOfAccessibilityUrl) && _cursor.isNull(_cursorIndexOfContactUrl) && _cursor.isNull(_cursorIndexOfIntroBlurb) && _cursor.isNull(_cursorIndexOfPrivacyPolicyUrl) && _cursor.isNull(_cursorIndexOfTermsOfServiceUrl))) {
          final String _tmpAccessibilityUrl;
          if (_cursor.isNull(_cursorIndexOfAccessibilityUrl)) {
            _tmpAccessibilityUrl = null;
          } else {
            _tmpAccessibilityUrl = _cursor.getString(_cursorIndexOfAccessibilityUrl);
          }
          final String _tmpContactUrl;
          if (_cursor.isNull(_cursorIndexOfContactUrl)) {
            _tmpContactUrl = null;
          } else {
            _tmpContactUrl = _cursor.getString(_cursorIndexOfContactUrl);
          }
          final String _tmpIntroBlurb;
          if (_cursor.isNull(_cursorIndexOfIntroBlurb)) {
            _tmpIntroBlurb = null;
          } else {
            _tmpIntroBlurb = _cursor.getString(_cursorIndexOfIntroBlurb);
          }
          final String _tmpPrivacyPolicyUrl;
          if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
            _tmpPrivacyPolicyUrl = null;
          } else {
            _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
          }
          final String _tmpTermsOfServiceUrl;
          if (_cursor.isNull(_cursorIndexOfTermsOfServiceUrl)) {
            _tmpTermsOfServiceUrl = null;
          } else {
            _tmpTermsOfServiceUrl = _cursor.getString(_cursorIndexOfTermsOfServiceUrl);
          }
          _tmpTextProperties = new Community.TextProperties(_tmpAccessibilityUrl,_tmpContactUrl,_tmpIntroBlurb,_tmpPrivacyPolicyUrl,_tmpTermsOfServiceUrl);
        }  else  {
          _tmpTextProperties = null;
        }
        // Arguments follow the Community constructor order, with the three groups placed among the
        // scalar fields, not the table's column order.
        _item = new Community(_tmpIsCurrentForOnBoarding,_tmpIsCancelable,_tmpAccess,_tmpColorProperties,_tmpCommunityId,_tmpImageProperties,_tmpName,_tmpRedemptionType,_tmpRoyaltyPercentageFromRate,_tmpSlug,_tmpTextProperties);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every exit, including exceptions from the column lookups, so the cursor is closed
      // and the query is returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose SLUG equals the argument, or null when none matches. A null
  // argument binds NULL, and SLUG = NULL matches nothing, so the result is null.
  @Override
  public Community getCommunityFromSlug(final String communitySlug) {
    final String _sql = "SELECT * FROM COMMUNITY_SLUG where SLUG =?";
    // One bind argument is reserved for the slug placeholder; _argIndex 1 is that placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (communitySlug == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, communitySlug);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsCurrentForOnBoarding = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_CURRENT_FOR_ONBOARDING");
      final int _cursorIndexOfIsCancelable = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_CANCELABLE");
      final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "ACCESS");
      final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "COMMUNITY_ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRedemptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "REDEMPTION_TYPE");
      final int _cursorIndexOfRoyaltyPercentageFromRate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROYALTY_PERCENTAGE_FROM_RATE");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "SLUG");
      final int _cursorIndexOfIntroScreenBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BACKGROUND");
      final int _cursorIndexOfIntroScreenButton = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BUTTON");
      final int _cursorIndexOfIntroScreenButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BUTTON_TEXT");
      final int _cursorIndexOfIntroScreenText = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_TEXT");
      final int _cursorIndexOfPill = CursorUtil.getColumnIndexOrThrow(_cursor, "PILL");
      final int _cursorIndexOfPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "PRIMARY");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO");
      final int _cursorIndexOfLogoDarkBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO_DARK_BACKGROUND");
      final int _cursorIndexOfLogoIntroScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO_INTRO_SCREEN");
      final int _cursorIndexOfWelcomeCard = CursorUtil.getColumnIndexOrThrow(_cursor, "WELCOME_CARD");
      final int _cursorIndexOfAccessibilityUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ACCESSIBILITY_URL");
      final int _cursorIndexOfContactUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTACT_URL");
      final int _cursorIndexOfIntroBlurb = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_BLURB");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PRIVACY_POLICY_URL");
      final int _cursorIndexOfTermsOfServiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "TERMS_OF_SERVICE_URL");
      final Community _result;
      // Only the first row is mapped. If several rows share the slug the others are ignored, and
      // an empty cursor falls through to a null result.
      if(_cursor.moveToFirst()) {
        final boolean _tmpIsCurrentForOnBoarding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentForOnBoarding);
        _tmpIsCurrentForOnBoarding = _tmp != 0;
        final boolean _tmpIsCancelable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCancelable);
        _tmpIsCancelable = _tmp_1 != 0;
        final String _tmpAccess;
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmpAccess = null;
        } else {
          _tmpAccess = _cursor.getString(_cursorIndexOfAccess);
        }
        final int _tmpCommunityId;
        _tmpCommunityId = _cursor.getInt(_cursorIndexOfCommunityId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRedemptionType;
        if (_cursor.isNull(_cursorIndexOfRedemptionType)) {
          _tmpRedemptionType = null;
        } else {
          _tmpRedemptionType = _cursor.getString(_cursorIndexOfRedemptionType);
        }
        final String _tmpRoyaltyPercentageFromRate;
        if (_cursor.isNull(_cursorIndexOfRoyaltyPercentageFromRate)) {
          _tmpRoyaltyPercentageFromRate = null;
        } else {
          _tmpRoyaltyPercentageFromRate = _cursor.getString(_cursorIndexOfRoyaltyPercentageFromRate);
        }
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final Community.ColorProperties _tmpColorProperties;
        if (!(_cursor.isNull(_cursorIndexOfIntroScreenBackground) && _cursor.isNull(_cursorIndexOfIntroScreenButton) && _cursor.isNull(_cursorIndexOfIntroScreenButtonText) && _cursor.isNull(_cursorIndexOfIntroScreenText) && _cursor.isNull(_cursorIndexOfPill) && _cursor.isNull(_cursorIndexOfPrimary))) {
          final String _tmpIntroScreenBackground;
          if (_cursor.isNull(_cursorIndexOfIntroScreenBackground)) {
            _tmpIntroScreenBackground = null;
          } else {
            _tmpIntroScreenBackground = _cursor.getString(_cursorIndexOfIntroScreenBackground);
          }
          final String _tmpIntroScreenButton;
          if (_cursor.isNull(_cursorIndexOfIntroScreenButton)) {
            _tmpIntroScreenButton = null;
          } else {
            _tmpIntroScreenButton = _cursor.getString(_cursorIndexOfIntroScreenButton);
          }
          final String _tmpIntroScreenButtonText;
          if (_cursor.isNull(_cursorIndexOfIntroScreenButtonText)) {
            _tmpIntroScreenButtonText = null;
          } else {
            _tmpIntroScreenButtonText = _cursor.getString(_cursorIndexOfIntroScreenButtonText);
          }
          final String _tmpIntroScreenText;
          if (_cursor.isNull(_cursorIndexOfIntroScreenText)) {
            _tmpIntroScreenText = null;
          } else {
            _tmpIntroScreenText = _cursor.getString(_cursorIndexOfIntroScreenText);
          }
          final String _tmpPill;
          if (_cursor.isNull(_cursorIndexOfPill)) {
            _tmpPill = null;
          } else {
            _tmpPill = _cursor.getString(_cursorIndexOfPill);
          }
          final String _tmpPrimary;
          if (_cursor.isNull(_cursorIndexOfPrimary)) {
            _tmpPrimary = null;
          } else {
            _tmpPrimary = _cursor.getString(_cursorIndexOfPrimary);
          }
          _tmpColorProperties = new Community.ColorProperties(_tmpIntroScreenBackground,_tmpIntroScreenButton,_tmpIntroScreenButtonText,_tmpIntroScreenText,_tmpPill,_tmpPrimary);
        }  else  {
          _tmpColorProperties = null;
        }
        final Community.ImageProperties _tmpImageProperties;
        if (!(_cursor.isNull(_cursorIndexOfLogo) && _cursor.isNull(_cursorIndexOfLogoDarkBackground) && _cursor.isNull(_cursorIndexOfLogoIntroScreen) && _cursor.isNull(_cursorIndexOfWelcomeCard))) {
          final String _tmpLogo;
          if (_cursor.isNull(_cursorIndexOfLogo)) {
            _tmpLogo = null;
          } else {
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
          }
          final String _tmpLogoDarkBackground;
          if (_cursor.isNull(_cursorIndexOfLogoDarkBackground)) {
            _tmpLogoDarkBackground = null;
          } else {
            _tmpLogoDarkBackground = _cursor.getString(_cursorIndexOfLogoDarkBackground);
          }
          final String _tmpLogoIntroScreen;
          if (_cursor.isNull(_cursorIndexOfLogoIntroScreen)) {
            _tmpLogoIntroScreen = null;
          } else {
            _tmpLogoIntroScreen = _cursor.getString(_cursorIndexOfLogoIntroScreen);
          }
          final String _tmpWelcomeCard;
          if (_cursor.isNull(_cursorIndexOfWelcomeCard)) {
            _tmpWelcomeCard = null;
          } else {
            _tmpWelcomeCard = _cursor.getString(_cursorIndexOfWelcomeCard);
          }
          _tmpImageProperties = new Community.ImageProperties(_tmpLogo,_tmpLogoDarkBackground,_tmpLogoIntroScreen,_tmpWelcomeCard);
        }  else  {
          _tmpImageProperties = null;
        }
        final Community.TextProperties _tmpTextProperties;
        if (!(_cursor.isNull(_cursorIndexOfAccessibilityUrl) && _cursor.isNull(_cursorIndexOfContactUrl) && _cursor.isNull(_cursorIndexOfIntroBlurb) && _cursor.isNull(_cursorIndexOfPrivacyPolicyUrl) && _cursor.isNull(_cursorIndexOfTermsOfServiceUrl))) {
          final String _tmpAccessibilityUrl;
          if (_cursor.isNull(_cursorIndexOfAccessibilityUrl)) {
            _tmpAccessibilityUrl = null;
          } else {
            _tmpAccessibilityUrl = _cursor.getString(_cursorIndexOfAccessibilityUrl);
          }
          final String _tmpContactUrl;
          if (_cursor.isNull(_cursorIndexOfContactUrl)) {
            _tmpContactUrl = null;
          } else {
            _tmpContactUrl = _cursor.getString(_cursorIndexOfContactUrl);
          }
          final String _tmpIntroBlurb;
          if (_cursor.isNull(_cursorIndexOfIntroBlurb)) {
            _tmpIntroBlurb = null;
          } else {
            _tmpIntroBlurb = _cursor.getString(_cursorIndexOfIntroBlurb);
          }
          final String _tmpPrivacyPolicyUrl;
          if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
            _tmpPrivacyPolicyUrl = null;
          } else {
            _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
          }
          final String _tmpTermsOfServiceUrl;
          if (_cursor.isNull(_cursorIndexOfTermsOfServiceUrl)) {
            _tmpTermsOfServiceUrl = null;
          } else {
            _tmpTermsOfServiceUrl = _cursor.getString(_cursorIndexOfTermsOfServiceUrl);
          }
          _tmpTextProperties = new Community.TextProperties(_tmpAccessibilityUrl,_tmpContactUrl,_tmpIntroBlurb,_tmpPrivacyPolicyUrl,_tmpTermsOfServiceUrl);
        }  else  {
          _tmpTextProperties = null;
        }
        // Built from the same column mapping as getAllCommunities, so both reads turn a given row
        // into the same Community.
        _result = new Community(_tmpIsCurrentForOnBoarding,_tmpIsCancelable,_tmpAccess,_tmpColorProperties,_tmpCommunityId,_tmpImageProperties,_tmpName,_tmpRedemptionType,_tmpRoyaltyPercentageFromRate,_tmpSlug,_tmpTextProperties);
      } else {
        // No matching row yields null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a flagged community, or null when no row has IS_CURRENT_FOR_ONBOARDING set. If more
  // than one row is flagged, which one comes back depends on SQLite's scan order, since the query
  // has no ORDER BY.
  @Override
  public Community getMyCommunity() {
    final String _sql = "SELECT * FROM COMMUNITY_SLUG WHERE IS_CURRENT_FOR_ONBOARDING=1";
    // No bind arguments: the filter value 1 is written into the SQL itself.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsCurrentForOnBoarding = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_CURRENT_FOR_ONBOARDING");
      final int _cursorIndexOfIsCancelable = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_CANCELABLE");
      final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "ACCESS");
      final int _cursorIndexOfCommunityId = CursorUtil.getColumnIndexOrThrow(_cursor, "COMMUNITY_ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final int _cursorIndexOfRedemptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "REDEMPTION_TYPE");
      final int _cursorIndexOfRoyaltyPercentageFromRate = CursorUtil.getColumnIndexOrThrow(_cursor, "ROYALTY_PERCENTAGE_FROM_RATE");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "SLUG");
      final int _cursorIndexOfIntroScreenBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BACKGROUND");
      final int _cursorIndexOfIntroScreenButton = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BUTTON");
      final int _cursorIndexOfIntroScreenButtonText = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_BUTTON_TEXT");
      final int _cursorIndexOfIntroScreenText = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_SCREEN_TEXT");
      final int _cursorIndexOfPill = CursorUtil.getColumnIndexOrThrow(_cursor, "PILL");
      final int _cursorIndexOfPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "PRIMARY");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO");
      final int _cursorIndexOfLogoDarkBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO_DARK_BACKGROUND");
      final int _cursorIndexOfLogoIntroScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "LOGO_INTRO_SCREEN");
      final int _cursorIndexOfWelcomeCard = CursorUtil.getColumnIndexOrThrow(_cursor, "WELCOME_CARD");
      final int _cursorIndexOfAccessibilityUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ACCESSIBILITY_URL");
      final int _cursorIndexOfContactUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTACT_URL");
      final int _cursorIndexOfIntroBlurb = CursorUtil.getColumnIndexOrThrow(_cursor, "INTRO_BLURB");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PRIVACY_POLICY_URL");
      final int _cursorIndexOfTermsOfServiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "TERMS_OF_SERVICE_URL");
      final Community _result;
      // Only the first flagged row is mapped; any further flagged rows are skipped.
      if(_cursor.moveToFirst()) {
        final boolean _tmpIsCurrentForOnBoarding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCurrentForOnBoarding);
        _tmpIsCurrentForOnBoarding = _tmp != 0;
        final boolean _tmpIsCancelable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCancelable);
        _tmpIsCancelable = _tmp_1 != 0;
        final String _tmpAccess;
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmpAccess = null;
        } else {
          _tmpAccess = _cursor.getString(_cursorIndexOfAccess);
        }
        final int _tmpCommunityId;
        _tmpCommunityId = _cursor.getInt(_cursorIndexOfCommunityId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRedemptionType;
        if (_cursor.isNull(_cursorIndexOfRedemptionType)) {
          _tmpRedemptionType = null;
        } else {
          _tmpRedemptionType = _cursor.getString(_cursorIndexOfRedemptionType);
        }
        final String _tmpRoyaltyPercentageFromRate;
        if (_cursor.isNull(_cursorIndexOfRoyaltyPercentageFromRate)) {
          _tmpRoyaltyPercentageFromRate = null;
        } else {
          _tmpRoyaltyPercentageFromRate = _cursor.getString(_cursorIndexOfRoyaltyPercentageFromRate);
        }
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final Community.ColorProperties _tmpColorProperties;
        if (!(_cursor.isNull(_cursorIndexOfIntroScreenBackground) && _cursor.isNull(_cursorIndexOfIntroScreenButton) && _cursor.isNull(_cursorIndexOfIntroScreenButtonText) && _cursor.isNull(_cursorIndexOfIntroScreenText) && _cursor.isNull(_cursorIndexOfPill) && _cursor.isNull(_cursorIndexOfPrimary))) {
          final String _tmpIntroScreenBackground;
          if (_cursor.isNull(_cursorIndexOfIntroScreenBackground)) {
            _tmpIntroScreenBackground = null;
          } else {
            _tmpIntroScreenBackground = _cursor.getString(_cursorIndexOfIntroScreenBackground);
          }
          final String _tmpIntroScreenButton;
          if (_cursor.isNull(_cursorIndexOfIntroScreenButton)) {
            _tmpIntroScreenButton = null;
          } else {
            _tmpIntroScreenButton = _cursor.getString(_cursorIndexOfIntroScreenButton);
          }
          final String _tmpIntroScreenButtonText;
          if (_cursor.isNull(_cursorIndexOfIntroScreenButtonText)) {
            _tmpIntroScreenButtonText = null;
          } else {
            _tmpIntroScreenButtonText = _cursor.getString(_cursorIndexOfIntroScreenButtonText);
          }
          final String _tmpIntroScreenText;
          if (_cursor.isNull(_cursorIndexOfIntroScreenText)) {
            _tmpIntroScreenText = null;
          } else {
            _tmpIntroScreenText = _cursor.getString(_cursorIndexOfIntroScreenText);
          }
          final String _tmpPill;
          if (_cursor.isNull(_cursorIndexOfPill)) {
            _tmpPill = null;
          } else {
            _tmpPill = _cursor.getString(_cursorIndexOfPill);
          }
          final String _tmpPrimary;
          if (_cursor.isNull(_cursorIndexOfPrimary)) {
            _tmpPrimary = null;
          } else {
            _tmpPrimary = _cursor.getString(_cursorIndexOfPrimary);
          }
          // Built only when one of the color columns holds a value, as in the other two reads.
          _tmpColorProperties = new Community.ColorProperties(_tmpIntroScreenBackground,_tmpIntroScreenButton,_tmpIntroScreenButtonText,_tmpIntroScreenText,_tmpPill,_tmpPrimary);
        }  else  {
          _tmpColorProperties = null;
        }
        final Community.ImageProperties _tmpImageProperties;
        if (!(_cursor.isNull(_cursorIndexOfLogo) && _cursor.isNull(_cursorIndexOfLogoDarkBackground) && _cursor.isNull(_cursorIndexOfLogoIntroScreen) && _cursor.isNull(_cursorIndexOfWelcomeCard))) {
          final String _tmpLogo;
          if (_cursor.isNull(_cursorIndexOfLogo)) {
            _tmpLogo = null;
          } else {
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
          }
          final String _tmpLogoDarkBackground;
          if (_cursor.isNull(_cursorIndexOfLogoDarkBackground)) {
            _tmpLogoDarkBackground = null;
          } else {
            _tmpLogoDarkBackground = _cursor.getString(_cursorIndexOfLogoDarkBackground);
          }
          final String _tmpLogoIntroScreen;
          if (_cursor.isNull(_cursorIndexOfLogoIntroScreen)) {
            _tmpLogoIntroScreen = null;
          } else {
            _tmpLogoIntroScreen = _cursor.getString(_cursorIndexOfLogoIntroScreen);
          }
          final String _tmpWelcomeCard;
          if (_cursor.isNull(_cursorIndexOfWelcomeCard)) {
            _tmpWelcomeCard = null;
          } else {
            _tmpWelcomeCard = _cursor.getString(_cursorIndexOfWelcomeCard);
          }
          _tmpImageProperties = new Community.ImageProperties(_tmpLogo,_tmpLogoDarkBackground,_tmpLogoIntroScreen,_tmpWelcomeCard);
        }  else  {
          _tmpImageProperties = null;
        }
        final Community.TextProperties _tmpTextProperties;
        if (!(_cursor.isNull(_cursorIndexOfAccessibilityUrl) && _cursor.isNull(_cursorIndexOfContactUrl) && _cursor.isNull(_cursorIndexOfIntroBlurb) && _cursor.isNull(_cursorIndexOfPrivacyPolicyUrl) && _cursor.isNull(_cursorIndexOfTermsOfServiceUrl))) {
          final String _tmpAccessibilityUrl;
          if (_cursor.isNull(_cursorIndexOfAccessibilityUrl)) {
            _tmpAccessibilityUrl = null;
          } else {
            _tmpAccessibilityUrl = _cursor.getString(_cursorIndexOfAccessibilityUrl);
          }
          final String _tmpContactUrl;
          if (_cursor.isNull(_cursorIndexOfContactUrl)) {
            _tmpContactUrl = null;
          } else {
            _tmpContactUrl = _cursor.getString(_cursorIndexOfContactUrl);
          }
          final String _tmpIntroBlurb;
          if (_cursor.isNull(_cursorIndexOfIntroBlurb)) {
            _tmpIntroBlurb = null;
          } else {
            _tmpIntroBlurb = _cursor.getString(_cursorIndexOfIntroBlurb);
          }
          final String _tmpPrivacyPolicyUrl;
          if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
            _tmpPrivacyPolicyUrl = null;
          } else {
            _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
          }
          final String _tmpTermsOfServiceUrl;
          if (_cursor.isNull(_cursorIndexOfTermsOfServiceUrl)) {
            _tmpTermsOfServiceUrl = null;
          } else {
            _tmpTermsOfServiceUrl = _cursor.getString(_cursorIndexOfTermsOfServiceUrl);
          }
          _tmpTextProperties = new Community.TextProperties(_tmpAccessibilityUrl,_tmpContactUrl,_tmpIntroBlurb,_tmpPrivacyPolicyUrl,_tmpTermsOfServiceUrl);
        }  else  {
          _tmpTextProperties = null;
        }
        // Mapping matches getCommunityFromSlug exactly; only the WHERE clause differs between the
        // two reads.
        _result = new Community(_tmpIsCurrentForOnBoarding,_tmpIsCancelable,_tmpAccess,_tmpColorProperties,_tmpCommunityId,_tmpImageProperties,_tmpName,_tmpRedemptionType,_tmpRoyaltyPercentageFromRate,_tmpSlug,_tmpTextProperties);
      } else {
        // No flagged row, including the case of an empty table, gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Flags every row with this slug and returns nothing. Rows already flagged under other slugs
  // stay flagged until markOtherCommunitiesAsNonDefault is called with the same slug.
  @Override
  public void markCommunityForOnBoarding(final String communitySlug) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCommunityForOnBoarding.acquire();
    int _argIndex = 1;
    // Null slug is bound as SQL NULL, and the update then matches no row.
    if (communitySlug == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, communitySlug);
    }
    __db.beginTransaction();
    try {
      // Affected-row count from the update is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkCommunityForOnBoarding.release(_stmt);
    }
  }

  // Returns the number of rows whose slug differs from the argument, counted even when their flag
  // was already 0. Example: rows "a", "b", "c" with argument "a" returns 2 and leaves only "a"
  // able to hold the flag.
  @Override
  public int markOtherCommunitiesAsNonDefault(final String communitySlug) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkOtherCommunitiesAsNonDefault.acquire();
    int _argIndex = 1;
    if (communitySlug == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, communitySlug);
    }
    // Update runs in its own transaction, separate from markCommunityForOnBoarding, so a reader
    // between the two calls can see both or neither slug flagged.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkOtherCommunitiesAsNonDefault.release(_stmt);
    }
  }

  // Returns how many rows were updated, which equals the table's row count because the statement
  // has no WHERE clause; it is 0 on an empty table.
  @Override
  public int markAllCommunitesAsCancelable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllCommunitesAsCancelable.acquire();
    __db.beginTransaction();
    try {
      // Rows already cancelable are still counted, because SQLite counts every row the UPDATE
      // touches.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllCommunitesAsCancelable.release(_stmt);
    }
  }

  // Empty list: every column maps to a string, an integer or a boolean stored as an integer, so
  // this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores and reads survey data in SQLite through the Room library, using a profile survey table
 * and two response tables (in-process and processed) whose rows carry a question id and an
 * is_profile flag saved as 1 or 0. Writes go through insertion adapters that use INSERT OR
 * REPLACE, so a row that clashes with an existing key replaces it instead of failing. Each write
 * and each delete runs in its own transaction on the shared RoomDatabase. Reads bind arguments,
 * run the query through DBUtil, and map cursor columns back to entities. One Converters instance
 * turns lists and nested objects into strings and back.
 */
package com.melleto.contributor.data.source.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melleto.contributor.data.entity.Category;
import com.melleto.contributor.data.entity.InProcessSurveyResponse;
import com.melleto.contributor.data.entity.Label;
import com.melleto.contributor.data.entity.Options;
import com.melleto.contributor.data.entity.Page;
import com.melleto.contributor.data.entity.PreferredIcon;
import com.melleto.contributor.data.entity.ProfileSurvey;
import com.melleto.contributor.data.entity.SurveyResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NativeSurveyDAO against one RoomDatabase; every public method blocks the calling
 * thread and checks it is not inside a suspending transaction before it touches the database.
 */
@SuppressWarnings("unchecked")
public final class NativeSurveyDAO_Impl implements NativeSurveyDAO {
  /**
   * Database shared by all adapters, statements and queries below; each method begins and ends its
   * own transaction on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProfileSurvey> __insertionAdapterOfProfileSurvey;

  /**
   * Single converter instance used for both writing and reading, so a column written with
   * pageListToJson, labelToJson or responseListToString is always read back with the matching
   * jsonStringTo or responseStringToList method.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter<InProcessSurveyResponse> __insertionAdapterOfInProcessSurveyResponse;

  private final EntityInsertionAdapter<SurveyResponse> __insertionAdapterOfSurveyResponse;

  /**
   * Shared statements are acquired before each use and released afterward, so the compiled DELETE
   * can be reused by later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearInProcessResponses;

  private final SharedSQLiteStatement __preparedStmtOfClearInProcessResponse;

  private final SharedSQLiteStatement __preparedStmtOfClearProcessedSurveyResponses;

  private final SharedSQLiteStatement __preparedStmtOfClearProcessedSurveyResponse;

  private final SharedSQLiteStatement __preparedStmtOfClearSurveyPages;

  public NativeSurveyDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a ProfileSurvey to 13 placeholders; each bind index must match the position of its
    // column in the INSERT list, and reordering one without the other would write values into the
    // wrong columns.
    this.__insertionAdapterOfProfileSurvey = new EntityInsertionAdapter<ProfileSurvey>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PROFILE_SURVEY` (`expanded`,`id`,`pages`,`survey_category_introText`,`survey_category_label`,`survey_category_order`,`survey_category_preferredIcon`,`survey_category_ref`,`survey_category_source`,`survey_category_uid`,`survey_options_usePageTitles`,`survey_title_label_en`,`survey_title_label_pt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileSurvey value) {
        final Integer _tmp;
        // Keeps three states for the Boolean: true becomes 1, false becomes 0 and null stays SQL
        // NULL, so the reader can restore null rather than false.
        if (value.getExpanded() == null) { _tmp = null; } else { _tmp = value.getExpanded() ? 1 : 0; }
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        // The page list is stored as one text column; if the converter returns null, NULL is bound
        // instead of a string.
        final String _tmp_1 = __converters.pageListToJson(value.getPages());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // Category is flattened into columns 4 to 10 under the survey_category_ prefix, and its
        // introText, label and preferredIcon are stored as converter strings inside those columns.
        final Category _tmpCategory = value.getCategory();
        if (_tmpCategory != null) {
          final String _tmp_2 = __converters.labelToJson(_tmpCategory.getIntroText());
          if (_tmp_2 == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmp_2);
          }
          final String _tmp_3 = __converters.labelToJson(_tmpCategory.getLabel());
          if (_tmp_3 == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmp_3);
          }
          if (_tmpCategory.getOrder() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindLong(6, _tmpCategory.getOrder());
          }
          final String _tmp_4 = __converters.preferredIconToJson(_tmpCategory.getPreferredIcon());
          if (_tmp_4 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp_4);
          }
          if (_tmpCategory.getRef() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpCategory.getRef());
          }
          if (_tmpCategory.getSource() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpCategory.getSource());
          }
          if (_tmpCategory.getUid() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCategory.getUid());
          }
        } else {
          // A missing category writes NULL to all seven of its columns; on read, the category is
          // rebuilt only when at least one of them is non-null, so this case comes back as a null
          // Category.
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
        // Options has only one field, usePageTitles, so it occupies only column 11, using the same
        // 1/0/NULL mapping as expanded.
        final Options _tmpOptions = value.getOptions();
        if (_tmpOptions != null) {
          final Integer _tmp_5;
          if (_tmpOptions.getUsePageTitles() == null) { _tmp_5 = null; } else { _tmp_5 = _tmpOptions.getUsePageTitles() ? 1 : 0; }
          if (_tmp_5 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindLong(11, _tmp_5);
          }
        } else {
          stmt.bindNull(11);
        }
        // The title Label is stored as two plain text columns, en and pt, not as a converter
        // string like the category labels.
        final Label _tmpTitle = value.getTitle();
        if (_tmpTitle != null) {
          if (_tmpTitle.getEn() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpTitle.getEn());
          }
          if (_tmpTitle.getPt() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpTitle.getPt());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
      }
    };
    // The in-process and processed response adapters bind the same three columns in the same order
    // and differ only in the target table.
    this.__insertionAdapterOfInProcessSurveyResponse = new EntityInsertionAdapter<InProcessSurveyResponse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IN_PROCESS_SURVEY_RESPONSE` (`question_id`,`response`,`is_profile`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InProcessSurveyResponse value) {
        if (value.getQuestionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuestionId());
        }
        // The response list is collapsed into one string by the converter; null from the converter
        // is stored as NULL.
        final String _tmp = __converters.responseListToString(value.getResponses());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // isProfileItem is a primitive boolean here, so column 3 is always 0 or 1 and never NULL,
        // which lets the is_profile=? filters match every row.
        final int _tmp_1 = value.isProfileItem() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
      }
    };
    this.__insertionAdapterOfSurveyResponse = new EntityInsertionAdapter<SurveyResponse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SURVEY_RESPONSE` (`question_id`,`response`,`is_profile`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SurveyResponse value) {
        if (value.getQuestionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuestionId());
        }
        final String _tmp = __converters.responseListToString(value.getResponses());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final int _tmp_1 = value.isProfileItem() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
      }
    };
    // Removes every in-process row for one profile flag value; rows with the other flag value are
    // kept.
    this.__preparedStmtOfClearInProcessResponses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IN_PROCESS_SURVEY_RESPONSE WHERE is_profile=?";
        return _query;
      }
    };
    // Removes the in-process row for one question within one flag value; the same question id
    // under the other flag value is left alone.
    this.__preparedStmtOfClearInProcessResponse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IN_PROCESS_SURVEY_RESPONSE WHERE question_id=? AND is_profile=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearProcessedSurveyResponses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SURVEY_RESPONSE WHERE is_profile=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearProcessedSurveyResponse = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parentheses around the placeholder do not change the comparison; it behaves the same
        // as question_id = ?.
        final String _query = "DELETE FROM SURVEY_RESPONSE WHERE question_id = (?) AND is_profile=?";
        return _query;
      }
    };
    // Has no WHERE clause, so it removes every row of PROFILE_SURVEY.
    this.__preparedStmtOfClearSurveyPages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PROFILE_SURVEY";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports. If the insert throws,
   * setTransactionSuccessful is skipped and endTransaction in finally rolls the transaction back.
   */
  @Override
  public long saveNativeSurvey(final ProfileSurvey profileSurvey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfProfileSurvey.insertAndReturnId(profileSurvey);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as saveNativeSurvey, writing one response to
   * IN_PROCESS_SURVEY_RESPONSE with INSERT OR REPLACE.
   */
  @Override
  public long saveNativeSurveyInProcessResponse(final InProcessSurveyResponse inProcessSurveyResponse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfInProcessSurveyResponse.insertAndReturnId(inProcessSurveyResponse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows are inserted inside one transaction, so a failure on any element rolls back the whole
   * batch. The returned ids follow the order of the input list.
   */
  @Override
  public List<Long> saveNativeSurveyInProcessResponses(
      final List<InProcessSurveyResponse> inProcessSurveyResponse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfInProcessSurveyResponse.insertAndReturnIdsList(inProcessSurveyResponse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same batch pattern as the in-process variant, writing to SURVEY_RESPONSE inside one
   * transaction.
   */
  @Override
  public List<Long> saveNativeSurveyProcessedResponses(
      final List<SurveyResponse> processedSurveyResponses) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfSurveyResponse.insertAndReturnIdsList(processedSurveyResponses);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires and binds the shared statement before the transaction opens. It is released in
   * finally after endTransaction, so it goes back for reuse even if the delete throws. Returns the
   * number of rows deleted: with three rows at is_profile=1 and two at 0, passing true returns 3.
   */
  @Override
  public int clearInProcessResponses(final boolean isProfileItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearInProcessResponses.acquire();
    int _argIndex = 1;
    final int _tmp = isProfileItem ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearInProcessResponses.release(_stmt);
    }
  }

  @Override
  public int clearInProcessResponse(final String questionId, final boolean isProfileItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearInProcessResponse.acquire();
    int _argIndex = 1;
    // A null questionId binds NULL. In SQL, question_id=NULL is never true, so this call then
    // deletes nothing and returns 0.
    if (questionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, questionId);
    }
    _argIndex = 2;
    final int _tmp = isProfileItem ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearInProcessResponse.release(_stmt);
    }
  }

  /**
   * Same flow as clearInProcessResponses, applied to SURVEY_RESPONSE; returns the number of rows
   * removed for the given flag value.
   */
  @Override
  public int clearProcessedSurveyResponses(final boolean isProfileItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearProcessedSurveyResponses.acquire();
    int _argIndex = 1;
    final int _tmp = isProfileItem ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearProcessedSurveyResponses.release(_stmt);
    }
  }

  /**
   * Same flow as clearInProcessResponse but against SURVEY_RESPONSE; a null questionId matches no
   * rows and returns 0.
   */
  @Override
  public int clearProcessedSurveyResponse(final String questionId, final boolean isProfileItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearProcessedSurveyResponse.acquire();
    int _argIndex = 1;
    if (questionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, questionId);
    }
    _argIndex = 2;
    final int _tmp = isProfileItem ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearProcessedSurveyResponse.release(_stmt);
    }
  }

  /**
   * Takes no arguments and removes the whole PROFILE_SURVEY table content inside one transaction,
   * returning how many rows were deleted.
   */
  @Override
  public int clearSurveyPages() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSurveyPages.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSurveyPages.release(_stmt);
    }
  }

  /**
   * Runs a query supplied by the caller, so which columns exist depends on that query. That is why
   * the row mapper looks up each column and tolerates missing ones. Only the first row is mapped,
   * null is returned when there are no rows, and the cursor is closed in finally.
   */
  @Override
  public ProfileSurvey getNativeSurvey(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      if(_cursor.moveToFirst()) {
        return __entityCursorConverter_comMelletoContributorDataEntityProfileSurvey(_cursor);
      } else {
        return null;
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  public InProcessSurveyResponse getNativeSurveyInProcessResponse(final String questionId,
      final boolean isProfileItem) {
    // Builds the query from a pooled RoomSQLiteQuery sized for two arguments; it is released in
    // finally together with the cursor.
    final String _sql = "SELECT * FROM IN_PROCESS_SURVEY_RESPONSE WHERE question_id =? AND is_profile=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (questionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, questionId);
    }
    _argIndex = 2;
    final int _tmp = isProfileItem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Uses the throwing column lookup because SELECT * on this table is expected to return all
      // three columns; if one is missing, the lookup throws instead of reading a wrong index.
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
      final int _cursorIndexOfResponses = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsProfileItem = CursorUtil.getColumnIndexOrThrow(_cursor, "is_profile");
      final InProcessSurveyResponse _result;
      // Only the first matching row becomes the result, so if several rows share the question id
      // and flag, one is returned and the rest are ignored; no row gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpQuestionId;
        if (_cursor.isNull(_cursorIndexOfQuestionId)) {
          _tmpQuestionId = null;
        } else {
          _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        }
        final List<String> _tmpResponses;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResponses)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResponses);
        }
        // A NULL response column is passed to the converter as null, so the converter decides what
        // a missing response list becomes.
        _tmpResponses = __converters.responseStringToList(_tmp_1);
        final boolean _tmpIsProfileItem;
        // Any non-zero stored value maps to true: 1 gives true, 0 gives false.
        _tmpIsProfileItem = _cursor.getInt(_cursorIndexOfIsProfileItem) != 0;
        _result = new InProcessSurveyResponse(_tmpQuestionId,_tmpResponses,_tmpIsProfileItem);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Mirrors getNativeSurveyInProcessResponse for SURVEY_RESPONSE; a null questionId binds NULL,
   * matches nothing and returns null.
   */
  @Override
  public SurveyResponse getNativeSurveyProcessedResponse(final String questionId,
      final boolean isProfileItem) {
    final String _sql = "SELECT * FROM SURVEY_RESPONSE WHERE question_id =? AND is_profile=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (questionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, questionId);
    }
    _argIndex = 2;
    final int _tmp = isProfileItem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
      final int _cursorIndexOfResponses = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsProfileItem = CursorUtil.getColumnIndexOrThrow(_cursor, "is_profile");
      final SurveyResponse _result;
      if(_cursor.moveToFirst()) {
        final String _tmpQuestionId;
        if (_cursor.isNull(_cursorIndexOfQuestionId)) {
          _tmpQuestionId = null;
        } else {
          _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        }
        final List<String> _tmpResponses;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResponses)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResponses);
        }
        _tmpResponses = __converters.responseStringToList(_tmp_1);
        final boolean _tmpIsProfileItem;
        _tmpIsProfileItem = _cursor.getInt(_cursorIndexOfIsProfileItem) != 0;
        _result = new SurveyResponse(_tmpQuestionId,_tmpResponses,_tmpIsProfileItem);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SurveyResponse> getProcessedResponses(final boolean isProfileItem) {
    // Returns every processed response that carries the given profile flag value.
    final String _sql = "SELECT * FROM SURVEY_RESPONSE WHERE is_profile=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isProfileItem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
      final int _cursorIndexOfResponses = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsProfileItem = CursorUtil.getColumnIndexOrThrow(_cursor, "is_profile");
      // The list is pre-sized to the row count. moveToNext starts before the first row, so every
      // row is visited once, and an empty result gives an empty list rather than null.
      final List<SurveyResponse> _result = new ArrayList<SurveyResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SurveyResponse _item;
        final String _tmpQuestionId;
        if (_cursor.isNull(_cursorIndexOfQuestionId)) {
          _tmpQuestionId = null;
        } else {
          _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        }
        final List<String> _tmpResponses;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResponses)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResponses);
        }
        _tmpResponses = __converters.responseStringToList(_tmp_1);
        final boolean _tmpIsProfileItem;
        _tmpIsProfileItem = _cursor.getInt(_cursorIndexOfIsProfileItem) != 0;
        _item = new SurveyResponse(_tmpQuestionId,_tmpResponses,_tmpIsProfileItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same loop as getProcessedResponses but reading IN_PROCESS_SURVEY_RESPONSE into
   * InProcessSurveyResponse objects.
   */
  @Override
  public List<InProcessSurveyResponse> getInProcessResponses(final boolean isProfileItem) {
    final String _sql = "SELECT * FROM IN_PROCESS_SURVEY_RESPONSE WHERE is_profile=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isProfileItem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
      final int _cursorIndexOfResponses = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsProfileItem = CursorUtil.getColumnIndexOrThrow(_cursor, "is_profile");
      final List<InProcessSurveyResponse> _result = new ArrayList<InProcessSurveyResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InProcessSurveyResponse _item;
        final String _tmpQuestionId;
        if (_cursor.isNull(_cursorIndexOfQuestionId)) {
          _tmpQuestionId = null;
        } else {
          _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
        }
        final List<String> _tmpResponses;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfResponses)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfResponses);
        }
        _tmpResponses = __converters.responseStringToList(_tmp_1);
        final boolean _tmpIsProfileItem;
        _tmpIsProfileItem = _cursor.getInt(_cursorIndexOfIsProfileItem) != 0;
        _item = new InProcessSurveyResponse(_tmpQuestionId,_tmpResponses,_tmpIsProfileItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps the cursor's current row to a ProfileSurvey. getColumnIndex returns -1 for a column the
   * caller's query did not select, and each such field becomes null instead of causing an error.
   */
  private ProfileSurvey __entityCursorConverter_comMelletoContributorDataEntityProfileSurvey(
      Cursor cursor) {
    final int columnIndexOfExpanded = cursor.getColumnIndex("expanded");
    final int columnIndexOfId = cursor.getColumnIndex("id");
    final int columnIndexOfPages = cursor.getColumnIndex("pages");
    final int columnIndexOfCategoryIntroText = cursor.getColumnIndex("survey_category_introText");
    final int columnIndexOfCategoryLabel = cursor.getColumnIndex("survey_category_label");
    final int columnIndexOfCategoryOrder = cursor.getColumnIndex("survey_category_order");
    final int columnIndexOfCategoryPreferredIcon = cursor.getColumnIndex("survey_category_preferredIcon");
    final int columnIndexOfCategoryRef = cursor.getColumnIndex("survey_category_ref");
    final int columnIndexOfCategorySource = cursor.getColumnIndex("survey_category_source");
    final int columnIndexOfCategoryUid = cursor.getColumnIndex("survey_category_uid");
    final int columnIndexOfOptionsUsePageTitles = cursor.getColumnIndex("survey_options_usePageTitles");
    final int columnIndexOfTitleEn = cursor.getColumnIndex("survey_title_label_en");
    final int columnIndexOfTitlePt = cursor.getColumnIndex("survey_title_label_pt");
    final ProfileSurvey _entity;
    final Boolean _tmpExpanded;
    if (columnIndexOfExpanded == -1) {
      _tmpExpanded = null;
    } else {
      final Integer _tmp;
      if (cursor.isNull(columnIndexOfExpanded)) {
        _tmp = null;
      } else {
        _tmp = cursor.getInt(columnIndexOfExpanded);
      }
      // Restores the three-way Boolean: a stored 0 gives false, 1 or any other non-zero value
      // gives true, and NULL gives null.
      _tmpExpanded = _tmp == null ? null : _tmp != 0;
    }
    final String _tmpId;
    if (columnIndexOfId == -1) {
      _tmpId = null;
    } else {
      if (cursor.isNull(columnIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getString(columnIndexOfId);
      }
    }
    final List<Page> _tmpPages;
    if (columnIndexOfPages == -1) {
      _tmpPages = null;
    } else {
      final String _tmp_1;
      if (cursor.isNull(columnIndexOfPages)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(columnIndexOfPages);
      }
      // The page list text goes through the converter even when it is null, so the converter
      // decides whether a missing column value becomes null or an empty list.
      _tmpPages = __converters.jsonStringToPageList(_tmp_1);
    }
    final Category _tmpCategory;
    // A Category is built only if at least one of its seven columns is both selected and non-null.
    // A category saved with all fields null therefore reads back as a null Category, not an empty
    // one.
    if ((columnIndexOfCategoryIntroText != -1 && !cursor.isNull(columnIndexOfCategoryIntroText)) || (columnIndexOfCategoryLabel != -1 && !cursor.isNull(columnIndexOfCategoryLabel)) || (columnIndexOfCategoryOrder != -1 && !cursor.isNull(columnIndexOfCategoryOrder)) || (columnIndexOfCategoryPreferredIcon != -1 && !cursor.isNull(columnIndexOfCategoryPreferredIcon)) || (columnIndexOfCategoryRef != -1 && !cursor.isNull(columnIndexOfCategoryRef)) || (columnIndexOfCategorySource != -1 && !cursor.isNull(columnIndexOfCategorySource)) || (columnIndexOfCategoryUid != -1 && !cursor.isNull(columnIndexOfCategoryUid))) {
      final Label _tmpIntroText;
      if (columnIndexOfCategoryIntroText == -1) {
        _tmpIntroText = null;
      } else {
        final String _tmp_2;
        if (cursor.isNull(columnIndexOfCategoryIntroText)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = cursor.getString(columnIndexOfCategoryIntroText);
        }
        // introText and label are decoded from their stored strings by the same converter that
        // encoded them on insert.
        _tmpIntroText = __converters.jsonStringToLabel(_tmp_2);
      }
      final Label _tmpLabel;
      if (columnIndexOfCategoryLabel == -1) {
        _tmpLabel = null;
      } else {
        final String _tmp_3;
        if (cursor.isNull(columnIndexOfCategoryLabel)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = cursor.getString(columnIndexOfCategoryLabel);
        }
        _tmpLabel = __converters.jsonStringToLabel(_tmp_3);
      }
      final Integer _tmpOrder;
      if (columnIndexOfCategoryOrder == -1) {
        _tmpOrder = null;
      } else {
        if (cursor.isNull(columnIndexOfCategoryOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = cursor.getInt(columnIndexOfCategoryOrder);
        }
      }
      final PreferredIcon _tmpPreferredIcon;
      if (columnIndexOfCategoryPreferredIcon == -1) {
        _tmpPreferredIcon = null;
      } else {
        final String _tmp_4;
        if (cursor.isNull(columnIndexOfCategoryPreferredIcon)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = cursor.getString(columnIndexOfCategoryPreferredIcon);
        }
        _tmpPreferredIcon = __converters.jsonStringToPreferredIcon(_tmp_4);
      }
      final String _tmpRef;
      if (columnIndexOfCategoryRef == -1) {
        _tmpRef = null;
      } else {
        if (cursor.isNull(columnIndexOfCategoryRef)) {
          _tmpRef = null;
        } else {
          _tmpRef = cursor.getString(columnIndexOfCategoryRef);
        }
      }
      final String _tmpSource;
      if (columnIndexOfCategorySource == -1) {
        _tmpSource = null;
      } else {
        if (cursor.isNull(columnIndexOfCategorySource)) {
          _tmpSource = null;
        } else {
          _tmpSource = cursor.getString(columnIndexOfCategorySource);
        }
      }
      final String _tmpUid;
      if (columnIndexOfCategoryUid == -1) {
        _tmpUid = null;
      } else {
        if (cursor.isNull(columnIndexOfCategoryUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = cursor.getString(columnIndexOfCategoryUid);
        }
      }
      // The constructor argument order (introText, label, order, preferredIcon, ref, source, uid)
      // differs from column order only by name; changing the Category constructor requires
      // matching this call.
      _tmpCategory = new Category(_tmpIntroText,_tmpLabel,_tmpOrder,_tmpPreferredIcon,_tmpRef,_tmpSource,_tmpUid);
    } else {
      _tmpCategory = null;
    }
    final Options _tmpOptions;
    // Options is created only when usePageTitles is non-null, so Options holding a null
    // usePageTitles is read back as null Options.
    if ((columnIndexOfOptionsUsePageTitles != -1 && !cursor.isNull(columnIndexOfOptionsUsePageTitles))) {
      final Boolean _tmpUsePageTitles;
      if (columnIndexOfOptionsUsePageTitles == -1) {
        _tmpUsePageTitles = null;
      } else {
        final Integer _tmp_5;
        if (cursor.isNull(columnIndexOfOptionsUsePageTitles)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = cursor.getInt(columnIndexOfOptionsUsePageTitles);
        }
        _tmpUsePageTitles = _tmp_5 == null ? null : _tmp_5 != 0;
      }
      _tmpOptions = new Options(_tmpUsePageTitles);
    } else {
      _tmpOptions = null;
    }
    final Label _tmpTitle;
    // The title Label is rebuilt when either language column holds a value; if only en is stored,
    // the result has that en value and a null pt.
    if ((columnIndexOfTitleEn != -1 && !cursor.isNull(columnIndexOfTitleEn)) || (columnIndexOfTitlePt != -1 && !cursor.isNull(columnIndexOfTitlePt))) {
      final String _tmpEn;
      if (columnIndexOfTitleEn == -1) {
        _tmpEn = null;
      } else {
        if (cursor.isNull(columnIndexOfTitleEn)) {
          _tmpEn = null;
        } else {
          _tmpEn = cursor.getString(columnIndexOfTitleEn);
        }
      }
      final String _tmpPt;
      if (columnIndexOfTitlePt == -1) {
        _tmpPt = null;
      } else {
        if (cursor.isNull(columnIndexOfTitlePt)) {
          _tmpPt = null;
        } else {
          _tmpPt = cursor.getString(columnIndexOfTitlePt);
        }
      }
      _tmpTitle = new Label(_tmpEn,_tmpPt);
    } else {
      _tmpTitle = null;
    }
    // ProfileSurvey receives its parts in the order category, expanded, id, options, pages, title,
    // which differs from the column order used when writing.
    _entity = new ProfileSurvey(_tmpCategory,_tmpExpanded,_tmpId,_tmpOptions,_tmpPages,_tmpTitle);
    return _entity;
  }

  /**
   * Returns an empty list, so no type converter instances have to be supplied through the database
   * for this class; the Converters object it needs is created in its own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores and reads backup records in the MY_DATA_BACKUP table of a Room database, implementing
 * BackUpDAO. Saving inserts or replaces a whole row, converting the properties object to text
 * through Converters. Updating the modified date and clearing the table use reusable statements.
 * Each write binds its values, runs inside a transaction, and hands its statement back after that
 * transaction ends. Reading looks up the modified date for one tag and user id.
 */
package com.melleto.contributor.data.source.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melleto.contributor.data.entity.MyDataBackUpResponse;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BackUpDAO_Impl implements BackUpDAO {
  private final RoomDatabase __db;

  // The insert query lists seven columns, and bind fills them in that same order; a row that
  // conflicts with an existing key replaces it rather than failing.
  private final EntityInsertionAdapter<MyDataBackUpResponse> __insertionAdapterOfMyDataBackUpResponse;

  private final Converters __converters = new Converters();

  // Shared statements are compiled once and reused, so every acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBackupDate;

  private final SharedSQLiteStatement __preparedStmtOfClearBackup;

  public BackUpDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyDataBackUpResponse = new EntityInsertionAdapter<MyDataBackUpResponse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MY_DATA_BACKUP` (`ID`,`USER_ID`,`TAG`,`ENC_DATA`,`VERSION`,`MODIFIED_DATE`,`PROPERTIES`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyDataBackUpResponse value) {
        // Nullable strings are bound as SQL NULL, while userId and version are always bound as
        // longs.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getUserId());
        if (value.getBackUpTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBackUpTag());
        }
        if (value.getEncryptedProfileString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEncryptedProfileString());
        }
        stmt.bindLong(5, value.getVersion());
        if (value.getModifiedDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModifiedDate());
        }
        final String _tmp;
        // The properties are stored as text, and a null conversion result is written as NULL.
        _tmp = __converters.jsonObjectToString(value.getProperties());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfUpdateBackupDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This matches on tag alone, so every row with that tag gets the new date, whatever its
        // user.
        final String _query = "Update MY_DATA_BACKUP SET MODIFIED_DATE=? where tag=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearBackup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MY_DATA_BACKUP";
        return _query;
      }
    };
  }

  @Override
  public long saveMyDataBackupData(final MyDataBackUpResponse backupData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id of the written row, which this method returns to the
      // caller.
      final long _result = __insertionAdapterOfMyDataBackUpResponse.insertAndReturnId(backupData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending without setTransactionSuccessful rolls back, so an insert that throws leaves the
      // table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void updateBackupDate(final String backupModifiedDate, final String backupDataTag) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts; a null tag binds NULL, and since NULL
    // never compares equal, no rows are updated.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBackupDate.acquire();
    if (backupModifiedDate == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, backupModifiedDate);
    }
    if (backupDataTag == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, backupDataTag);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, even when the update throws.
      __preparedStmtOfUpdateBackupDate.release(_stmt);
    }
  }

  @Override
  public int clearBackup() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearBackup.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is returned, which is 0 when the table is already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearBackup.release(_stmt);
    }
  }

  @Override
  public String getLastBackUpDate(final String backupDataTag, final int userId) {
    final String _sql = "SELECT MODIFIED_DATE from MY_DATA_BACKUP WHERE tag =? AND USER_ID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (backupDataTag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, backupDataTag);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // The query runs with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first matching row is read, so both "no row" and "date column is NULL" come back
      // as null.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO declares no required type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

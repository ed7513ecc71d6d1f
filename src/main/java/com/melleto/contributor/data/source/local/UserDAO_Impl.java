/*
 * Persists and reads back a single user record in the local SQLite User table through Room. Writes
 * go through an insert-or-replace adapter that binds 33 User properties to positional parameters.
 * List and currency properties become text via a Converters instance, and nullable booleans become
 * 1, 0 or NULL. Reads walk a Cursor the other way, so encoding and decoding must stay mirrored.
 * saveUser and removeUser wrap their statement in a transaction on the shared RoomDatabase. The
 * two synchronous queries take only the first row, and the LiveData query re-runs whenever the
 * User table is invalidated.
 */
package com.melleto.contributor.data.source.local;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melleto.contributor.data.entity.ObservedUser;
import com.melleto.contributor.data.entity.User;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * saveUser, removeUser, getCountryId and getLoggedInUser run on the calling thread and first
 * assert that no suspending transaction is open. getLoggedInUserLiveData defers its query to the
 * invalidation tracker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDAO_Impl implements UserDAO {
  // Database that supplies the connection, the transactions and the invalidation tracker for every
  // operation in this class.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each saveUser call. The column list in its
  // createQuery and the parameter indexes in its bind must stay in the same order, or values land
  // in the wrong columns.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // DELETE statement that is compiled once and shared between removeUser calls through acquire and
  // release.
  private final SharedSQLiteStatement __preparedStmtOfRemoveUser;

  // One Converters instance serves both directions: the bind path encodes lists and currency to
  // strings, and getLoggedInUser decodes them. Changing the format on one side needs the matching
  // change on the other.
  private final Converters __converters = new Converters();

  // Only builds the insert adapter and the delete statement; no SQL runs until a DAO method is
  // called.
  public UserDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a uniqueness constraint is deleted and the new
        // one written, instead of the insert failing. The 33 placeholders map 1-based onto the
        // column list, so parameter 7 is country_of_residence and parameter 33 is fraud_message.
        return "INSERT OR REPLACE INTO `User` (`id`,`email`,`first_name`,`last_name`,`dob`,`timezone`,`country_of_residence`,`country`,`selected_community_slug`,`communities`,`currency`,`balance_msr`,`balance_lcy`,`validation_reward_msr`,`balances`,`successful_invites`,`invite_reward_msr`,`invite_user_limit`,`invite_url`,`invite_code`,`community_user_id`,`is_fraud_suspect`,`has_filled_basic_demos`,`location_validation_error`,`has_validated_location`,`is_accepting_offers`,`join_url`,`phone_number_validation_error`,`has_validated_phone_number`,`connected_apps`,`data_usage_collection_preregistration_email`,`data_usage_collection_vpn_setup_required`,`fraud_message`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills every placeholder in column order. Each nullable getter is checked first, because
      // bindLong, bindDouble and bindString take non-null values; a null property is stored as SQL
      // NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // The null check must come before the bindLong call, since unboxing a null Integer throws
        // NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getDob() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDob());
        }
        if (value.getTimezone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimezone());
        }
        if (value.getCountryOfResidenceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountryOfResidenceId());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCountry());
        }
        if (value.getSelectedCommunitySlug() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSelectedCommunitySlug());
        }
        // The communities list is stored as one text column. The converter's output, not the list
        // itself, is null-checked, so the converter decides what a null or empty list becomes in
        // the row.
        final String _tmp = __converters.communityListToJson(value.getCommunities());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
        // Currency is stored as text through the converter; stringToCurrency turns it back into a
        // currency on read.
        final String _tmp_1 = __converters.currencyToString(value.getCurrency());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        if (value.getBalanceMSR() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getBalanceMSR());
        }
        // balance_lcy is bound as a REAL via bindDouble, and getLoggedInUser reads it back with
        // getFloat.
        if (value.getBalanceLCY() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getBalanceLCY());
        }
        if (value.getValidationRewardMSr() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getValidationRewardMSr());
        }
        // Balances are serialized to text like communities, and the converter's result decides
        // between NULL and a string.
        final String _tmp_2 = __converters.balanceListToJson(value.getBalances());
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_2);
        }
        if (value.getSuccessfulInvites() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getSuccessfulInvites());
        }
        if (value.getInviteRewardMsr() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getInviteRewardMsr());
        }
        if (value.getInviteUserLimit() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getInviteUserLimit());
        }
        if (value.getInviteUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getInviteUrl());
        }
        if (value.getInviteCode() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getInviteCode());
        }
        if (value.getCommunityUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCommunityUserId());
        }
        // A nullable Boolean keeps three states in an integer column: true binds 1, false binds 0
        // and null binds NULL. For example, isFraudSuspect() returning false stores 0, which the
        // read side turns back into false.
        final Integer _tmp_3;
        if (value.isFraudSuspect() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isFraudSuspect() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_3);
        }
        // Same three-state encoding as is_fraud_suspect, used for has_filled_basic_demos at
        // parameter 23.
        final Integer _tmp_4;
        if (value.getHasFilledBasicDemos() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getHasFilledBasicDemos() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_4);
        }
        if (value.getLocationValidationError() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getLocationValidationError());
        }
        // Three-state encoding for has_validated_location at parameter 25.
        final Integer _tmp_5;
        if (value.getHasValidatedLocation() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = value.getHasValidatedLocation() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, _tmp_5);
        }
        // Three-state encoding for is_accepting_offers at parameter 26.
        final Integer _tmp_6;
        if (value.isAcceptingOffers() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.isAcceptingOffers() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, _tmp_6);
        }
        if (value.getJoinURL() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getJoinURL());
        }
        if (value.getPhoneNumberValidationError() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getPhoneNumberValidationError());
        }
        // Three-state encoding for has_validated_phone_number at parameter 29.
        final Integer _tmp_7;
        if (value.getHasValidatedPhoneNumber() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.getHasValidatedPhoneNumber() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_7);
        }
        // Connected apps are serialized to text at parameter 30 and decoded by
        // connectedAppsJsonToConnectedAppsList on read.
        final String _tmp_8 = __converters.connectedAppsListToJson(value.getConnectedApps());
        if (_tmp_8 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_8);
        }
        if (value.getDataUsageCollectionPreRegistrationEmail() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getDataUsageCollectionPreRegistrationEmail());
        }
        // Three-state encoding for the VPN setup flag at parameter 32.
        final Integer _tmp_9;
        if (value.getDataUsageCollectionVPNSetupRequired() == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = value.getDataUsageCollectionVPNSetupRequired() ? 1 : 0;
        }
        if (_tmp_9 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, _tmp_9);
        }
        // Parameter 33 is the last placeholder, so adding a column means extending both the column
        // list and this sequence.
        if (value.getFraudMessage() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getFraudMessage());
        }
      }
    };
    // Shared delete statement with no WHERE clause, so one execution clears every row. SQLite
    // matches table names case-insensitively, so USER refers to the User table.
    this.__preparedStmtOfRemoveUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM USER";
        return _query;
      }
    };
  }

  // Runs the insert inside an explicit transaction and returns the row id that insertAndReturnId
  // reports for the new row.
  @Override
  public long saveUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert or the bind throws, setTransactionSuccessful is skipped, and endTransaction
      // in the finally block rolls the write back.
      final long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows deleted, which is 0 when the table is already empty.
  @Override
  public int removeUser() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after endTransaction, so the next removeUser call can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUser.acquire();
    __db.beginTransaction();
    try {
      // The count comes from executeUpdateDelete; setTransactionSuccessful after it marks the
      // delete to be committed when endTransaction runs.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveUser.release(_stmt);
    }
  }

  // Returns country_of_residence from the first row the query yields. The result is null both when
  // the table is empty and when that column holds NULL, so callers cannot tell the two apart.
  @Override
  public String getCountryId() {
    final String _sql = "SELECT country_of_residence FROM User";
    // Zero arguments are declared because the SQL has no placeholders. The pooled statement is
    // handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // moveToFirst returns false on an empty result, which yields null. Any rows after the first
      // are never read.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(0);
        }
        // Column index 0 is the only column the SELECT names, so a positional read is enough here.
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if reading throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  // Builds a User from the first row by calling one setter per column, and returns null when the
  // table has no rows.
  @Override
  public User getLoggedInUser() {
    final String _sql = "SELECT * FROM User";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, before any row is read, so the column order of SELECT *
      // does not matter. getColumnIndexOrThrow throws IllegalArgumentException if a column is
      // missing, so a table lacking any of these columns fails here instead of reading the wrong
      // data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "dob");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfCountryOfResidenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_of_residence");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfSelectedCommunitySlug = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_community_slug");
      final int _cursorIndexOfCommunities = CursorUtil.getColumnIndexOrThrow(_cursor, "communities");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfBalanceMSR = CursorUtil.getColumnIndexOrThrow(_cursor, "balance_msr");
      final int _cursorIndexOfBalanceLCY = CursorUtil.getColumnIndexOrThrow(_cursor, "balance_lcy");
      final int _cursorIndexOfValidationRewardMSr = CursorUtil.getColumnIndexOrThrow(_cursor, "validation_reward_msr");
      final int _cursorIndexOfBalances = CursorUtil.getColumnIndexOrThrow(_cursor, "balances");
      final int _cursorIndexOfSuccessfulInvites = CursorUtil.getColumnIndexOrThrow(_cursor, "successful_invites");
      final int _cursorIndexOfInviteRewardMsr = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_reward_msr");
      final int _cursorIndexOfInviteUserLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_user_limit");
      final int _cursorIndexOfInviteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_url");
      final int _cursorIndexOfInviteCode = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_code");
      final int _cursorIndexOfCommunityUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "community_user_id");
      final int _cursorIndexOfIsFraudSuspect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fraud_suspect");
      final int _cursorIndexOfHasFilledBasicDemos = CursorUtil.getColumnIndexOrThrow(_cursor, "has_filled_basic_demos");
      final int _cursorIndexOfLocationValidationError = CursorUtil.getColumnIndexOrThrow(_cursor, "location_validation_error");
      final int _cursorIndexOfHasValidatedLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "has_validated_location");
      final int _cursorIndexOfIsAcceptingOffers = CursorUtil.getColumnIndexOrThrow(_cursor, "is_accepting_offers");
      final int _cursorIndexOfJoinURL = CursorUtil.getColumnIndexOrThrow(_cursor, "join_url");
      final int _cursorIndexOfPhoneNumberValidationError = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number_validation_error");
      final int _cursorIndexOfHasValidatedPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "has_validated_phone_number");
      final int _cursorIndexOfConnectedApps = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_apps");
      final int _cursorIndexOfDataUsageCollectionPreRegistrationEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage_collection_preregistration_email");
      final int _cursorIndexOfDataUsageCollectionVPNSetupRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage_collection_vpn_setup_required");
      final int _cursorIndexOfFraudMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "fraud_message");
      final User _result;
      // Only the first row is mapped; an empty table gives a null User rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new User();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          // The id column is read as an int and boxed, with NULL kept as a null Integer.
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.setEmail(_tmpEmail);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLastName(_tmpLastName);
        final String _tmpDob;
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _tmpDob = null;
        } else {
          _tmpDob = _cursor.getString(_cursorIndexOfDob);
        }
        _result.setDob(_tmpDob);
        final String _tmpTimezone;
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _tmpTimezone = null;
        } else {
          _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        _result.setTimezone(_tmpTimezone);
        final String _tmpCountryOfResidenceId;
        if (_cursor.isNull(_cursorIndexOfCountryOfResidenceId)) {
          _tmpCountryOfResidenceId = null;
        } else {
          _tmpCountryOfResidenceId = _cursor.getString(_cursorIndexOfCountryOfResidenceId);
        }
        _result.setCountryOfResidenceId(_tmpCountryOfResidenceId);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _result.setCountry(_tmpCountry);
        final String _tmpSelectedCommunitySlug;
        if (_cursor.isNull(_cursorIndexOfSelectedCommunitySlug)) {
          _tmpSelectedCommunitySlug = null;
        } else {
          _tmpSelectedCommunitySlug = _cursor.getString(_cursorIndexOfSelectedCommunitySlug);
        }
        _result.setSelectedCommunitySlug(_tmpSelectedCommunitySlug);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCommunities)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCommunities);
        }
        // A NULL communities column passes null into jsonToCommunityList, so that converter
        // decides what the User receives for a missing list.
        _result.setCommunities(__converters.jsonToCommunityList(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrency)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        }
        // The reverse of currencyToString in bind; a NULL column hands null to stringToCurrency.
        _result.setCurrency(__converters.stringToCurrency(_tmp_1));
        final Integer _tmpBalanceMSR;
        if (_cursor.isNull(_cursorIndexOfBalanceMSR)) {
          _tmpBalanceMSR = null;
        } else {
          _tmpBalanceMSR = _cursor.getInt(_cursorIndexOfBalanceMSR);
        }
        _result.setBalanceMSR(_tmpBalanceMSR);
        final Float _tmpBalanceLCY;
        if (_cursor.isNull(_cursorIndexOfBalanceLCY)) {
          _tmpBalanceLCY = null;
        } else {
          // The REAL column is narrowed to a Float by getFloat.
          _tmpBalanceLCY = _cursor.getFloat(_cursorIndexOfBalanceLCY);
        }
        _result.setBalanceLCY(_tmpBalanceLCY);
        final Integer _tmpValidationRewardMSr;
        if (_cursor.isNull(_cursorIndexOfValidationRewardMSr)) {
          _tmpValidationRewardMSr = null;
        } else {
          _tmpValidationRewardMSr = _cursor.getInt(_cursorIndexOfValidationRewardMSr);
        }
        _result.setValidationRewardMSr(_tmpValidationRewardMSr);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBalances)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBalances);
        }
        // Balances text is decoded by balancesJsonToBalanceList, the read-side partner of
        // balanceListToJson.
        _result.setBalances(__converters.balancesJsonToBalanceList(_tmp_2));
        final Integer _tmpSuccessfulInvites;
        if (_cursor.isNull(_cursorIndexOfSuccessfulInvites)) {
          _tmpSuccessfulInvites = null;
        } else {
          _tmpSuccessfulInvites = _cursor.getInt(_cursorIndexOfSuccessfulInvites);
        }
        _result.setSuccessfulInvites(_tmpSuccessfulInvites);
        final Integer _tmpInviteRewardMsr;
        if (_cursor.isNull(_cursorIndexOfInviteRewardMsr)) {
          _tmpInviteRewardMsr = null;
        } else {
          _tmpInviteRewardMsr = _cursor.getInt(_cursorIndexOfInviteRewardMsr);
        }
        _result.setInviteRewardMsr(_tmpInviteRewardMsr);
        final Integer _tmpInviteUserLimit;
        if (_cursor.isNull(_cursorIndexOfInviteUserLimit)) {
          _tmpInviteUserLimit = null;
        } else {
          _tmpInviteUserLimit = _cursor.getInt(_cursorIndexOfInviteUserLimit);
        }
        _result.setInviteUserLimit(_tmpInviteUserLimit);
        final String _tmpInviteUrl;
        if (_cursor.isNull(_cursorIndexOfInviteUrl)) {
          _tmpInviteUrl = null;
        } else {
          _tmpInviteUrl = _cursor.getString(_cursorIndexOfInviteUrl);
        }
        _result.setInviteUrl(_tmpInviteUrl);
        final String _tmpInviteCode;
        if (_cursor.isNull(_cursorIndexOfInviteCode)) {
          _tmpInviteCode = null;
        } else {
          _tmpInviteCode = _cursor.getString(_cursorIndexOfInviteCode);
        }
        _result.setInviteCode(_tmpInviteCode);
        final String _tmpCommunityUserId;
        if (_cursor.isNull(_cursorIndexOfCommunityUserId)) {
          _tmpCommunityUserId = null;
        } else {
          _tmpCommunityUserId = _cursor.getString(_cursorIndexOfCommunityUserId);
        }
        _result.setCommunityUserId(_tmpCommunityUserId);
        // The integer column is turned back into a three-state Boolean: NULL stays null, 0 becomes
        // false, and any nonzero value, such as 1 or 2, becomes true.
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsFraudSuspect)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFraudSuspect);
        }
        final Boolean _tmpIsFraudSuspect;
        if (_tmp_3 == null) {
          _tmpIsFraudSuspect = null;
        } else {
          _tmpIsFraudSuspect = _tmp_3 != 0;
        }
        _result.setFraudSuspect(_tmpIsFraudSuspect);
        // Same integer-to-Boolean decoding, applied to has_filled_basic_demos.
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfHasFilledBasicDemos)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfHasFilledBasicDemos);
        }
        final Boolean _tmpHasFilledBasicDemos;
        if (_tmp_4 == null) {
          _tmpHasFilledBasicDemos = null;
        } else {
          _tmpHasFilledBasicDemos = _tmp_4 != 0;
        }
        _result.setHasFilledBasicDemos(_tmpHasFilledBasicDemos);
        final String _tmpLocationValidationError;
        if (_cursor.isNull(_cursorIndexOfLocationValidationError)) {
          _tmpLocationValidationError = null;
        } else {
          _tmpLocationValidationError = _cursor.getString(_cursorIndexOfLocationValidationError);
        }
        _result.setLocationValidationError(_tmpLocationValidationError);
        // Same decoding for has_validated_location.
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfHasValidatedLocation)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfHasValidatedLocation);
        }
        final Boolean _tmpHasValidatedLocation;
        if (_tmp_5 == null) {
          _tmpHasValidatedLocation = null;
        } else {
          _tmpHasValidatedLocation = _tmp_5 != 0;
        }
        _result.setHasValidatedLocation(_tmpHasValidatedLocation);
        // Same decoding for is_accepting_offers.
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsAcceptingOffers)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsAcceptingOffers);
        }
        final Boolean _tmpIsAcceptingOffers;
        if (_tmp_6 == null) {
          _tmpIsAcceptingOffers = null;
        } else {
          _tmpIsAcceptingOffers = _tmp_6 != 0;
        }
        _result.setAcceptingOffers(_tmpIsAcceptingOffers);
        final String _tmpJoinURL;
        if (_cursor.isNull(_cursorIndexOfJoinURL)) {
          _tmpJoinURL = null;
        } else {
          _tmpJoinURL = _cursor.getString(_cursorIndexOfJoinURL);
        }
        _result.setJoinURL(_tmpJoinURL);
        final String _tmpPhoneNumberValidationError;
        if (_cursor.isNull(_cursorIndexOfPhoneNumberValidationError)) {
          _tmpPhoneNumberValidationError = null;
        } else {
          _tmpPhoneNumberValidationError = _cursor.getString(_cursorIndexOfPhoneNumberValidationError);
        }
        _result.setPhoneNumberValidationError(_tmpPhoneNumberValidationError);
        // Same decoding for has_validated_phone_number.
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfHasValidatedPhoneNumber)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfHasValidatedPhoneNumber);
        }
        final Boolean _tmpHasValidatedPhoneNumber;
        if (_tmp_7 == null) {
          _tmpHasValidatedPhoneNumber = null;
        } else {
          _tmpHasValidatedPhoneNumber = _tmp_7 != 0;
        }
        _result.setHasValidatedPhoneNumber(_tmpHasValidatedPhoneNumber);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfConnectedApps)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfConnectedApps);
        }
        // Connected apps text goes back through the converter, mirroring connectedAppsListToJson
        // in bind.
        _result.setConnectedApps(__converters.connectedAppsJsonToConnectedAppsList(_tmp_8));
        final String _tmpDataUsageCollectionPreRegistrationEmail;
        if (_cursor.isNull(_cursorIndexOfDataUsageCollectionPreRegistrationEmail)) {
          _tmpDataUsageCollectionPreRegistrationEmail = null;
        } else {
          _tmpDataUsageCollectionPreRegistrationEmail = _cursor.getString(_cursorIndexOfDataUsageCollectionPreRegistrationEmail);
        }
        _result.setDataUsageCollectionPreRegistrationEmail(_tmpDataUsageCollectionPreRegistrationEmail);
        // Same integer-to-Boolean decoding for the VPN setup flag.
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfDataUsageCollectionVPNSetupRequired)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfDataUsageCollectionVPNSetupRequired);
        }
        final Boolean _tmpDataUsageCollectionVPNSetupRequired;
        if (_tmp_9 == null) {
          _tmpDataUsageCollectionVPNSetupRequired = null;
        } else {
          _tmpDataUsageCollectionVPNSetupRequired = _tmp_9 != 0;
        }
        _result.setDataUsageCollectionVPNSetupRequired(_tmpDataUsageCollectionVPNSetupRequired);
        final String _tmpFraudMessage;
        if (_cursor.isNull(_cursorIndexOfFraudMessage)) {
          _tmpFraudMessage = null;
        } else {
          _tmpFraudMessage = _cursor.getString(_cursorIndexOfFraudMessage);
        }
        _result.setFraudMessage(_tmpFraudMessage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or a converter threw, so the cursor never stays open and
      // the pooled statement is returned.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a LiveData of a three-column projection of the user row. No query runs in this method;
  // the Callable below runs each time the tracker decides the data must be recomputed.
  @Override
  public LiveData<ObservedUser> getLoggedInUserLiveData() {
    // The columns are read by position below (0 fraud flag, 1 balance, 2 message), so reordering
    // this SELECT means changing those indexes as well.
    final String _sql = "SELECT is_fraud_suspect,balance_msr,fraud_message FROM User";
    // Acquired once and reused by every run of the Callable; it is released only in finalize, not
    // after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names User as the table whose changes trigger a refresh, and false asks for
    // the query to run outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"User"}, false, new Callable<ObservedUser>() {
      @Override
      public ObservedUser call() throws Exception {
        // A new cursor is opened on every refresh and closed in the finally block, while the
        // statement stays acquired for later refreshes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ObservedUser _result;
          // When the table is empty, the LiveData receives null instead of an ObservedUser.
          if(_cursor.moveToFirst()) {
            final Integer _tmpIsFraudSuspect;
            if (_cursor.isNull(0)) {
              _tmpIsFraudSuspect = null;
            } else {
              _tmpIsFraudSuspect = _cursor.getInt(0);
            }
            final Boolean _tmp_isFraudSuspect;
            if (_tmpIsFraudSuspect == null) {
              _tmp_isFraudSuspect = null;
            } else {
              // Decoded the same way as in getLoggedInUser: nonzero is true, 0 is false, NULL
              // stays null.
              _tmp_isFraudSuspect = _tmpIsFraudSuspect != 0;
            }
            final Integer _tmpBalanceMSR;
            if (_cursor.isNull(1)) {
              _tmpBalanceMSR = null;
            } else {
              _tmpBalanceMSR = _cursor.getInt(1);
            }
            final String _tmpFraudMessage;
            if (_cursor.isNull(2)) {
              _tmpFraudMessage = null;
            } else {
              _tmpFraudMessage = _cursor.getString(2);
            }
            // Arguments follow the constructor order: fraud flag, balance, then message.
            _result = new ObservedUser(_tmp_isFraudSuspect,_tmpBalanceMSR,_tmpFraudMessage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared statement when the Callable object is finalized by the garbage
      // collector, which is not tied to when LiveData observers come or go.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an immutable empty list from Collections.emptyList.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

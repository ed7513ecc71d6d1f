/*
 * Defines the Room database behind six tables (communities, the user record, profile surveys,
 * in-progress and submitted survey responses, and one data backup per user) and hands out the DAO
 * objects that read and write them. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates, drops, validates and opens the schema at version 7. That helper is then wrapped in the
 * SQLite open helper from the supplied configuration. createInvalidationTracker lists the same six
 * tables so that changes to them reach query observers. clearAllTables empties them in one
 * transaction. The four DAO getters each build their implementation once per database instance,
 * passing `this`, so every DAO shares this object's open helper, transactions and invalidation
 * tracker.
 */
package com.melleto.contributor.data.source.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The unchecked and deprecation warnings are silenced because raw generic maps and deprecated Room
 * hooks such as mCallbacks and beginTransaction are used throughout.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContributorDatabase_Impl extends ContributorDatabase {
  // Cached DAO instance, created lazily by getCommunityDAO. The field is volatile so that the
  // unlocked null check in the getter never sees a reference to a half-built object.
  private volatile CommunityDAO _communityDAO;

  // Lazily created by getUserDao under the same double-checked locking as the other DAO fields.
  private volatile UserDAO _userDAO;

  // Lazily created by getNativeSurveyDao; stays null until the first call.
  private volatile NativeSurveyDAO _nativeSurveyDAO;

  // Lazily created by getBackUpDao; stays null until the first call.
  private volatile BackUpDAO _backUpDAO;

  // Room calls this once while building the database, and the returned helper opens the file on
  // first access. The configuration supplies the context, file name and open-helper factory, so
  // this method only chooses the callback that runs the schema work.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 passed to the Delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file to decide between create, migrate or plain open. The two strings
    // passed after the delegate are the identity hash and legacy hash it checks against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All 23 columns are NOT NULL and COMMUNITY_ID is the only key, so a second insert with
        // the same id collides with the first row instead of adding a new one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `COMMUNITY_SLUG` (`IS_CURRENT_FOR_ONBOARDING` INTEGER NOT NULL, `IS_CANCELABLE` INTEGER NOT NULL, `ACCESS` TEXT NOT NULL, `COMMUNITY_ID` INTEGER NOT NULL, `NAME` TEXT NOT NULL, `REDEMPTION_TYPE` TEXT NOT NULL, `ROYALTY_PERCENTAGE_FROM_RATE` TEXT NOT NULL, `SLUG` TEXT NOT NULL, `INTRO_SCREEN_BACKGROUND` TEXT NOT NULL, `INTRO_SCREEN_BUTTON` TEXT NOT NULL, `INTRO_SCREEN_BUTTON_TEXT` TEXT NOT NULL, `INTRO_SCREEN_TEXT` TEXT NOT NULL, `PILL` TEXT NOT NULL, `PRIMARY` TEXT NOT NULL, `LOGO` TEXT NOT NULL, `LOGO_DARK_BACKGROUND` TEXT NOT NULL, `LOGO_INTRO_SCREEN` TEXT NOT NULL, `WELCOME_CARD` TEXT NOT NULL, `ACCESSIBILITY_URL` TEXT NOT NULL, `CONTACT_URL` TEXT NOT NULL, `INTRO_BLURB` TEXT NOT NULL, `PRIVACY_POLICY_URL` TEXT NOT NULL, `TERMS_OF_SERVICE_URL` TEXT NOT NULL, PRIMARY KEY(`COMMUNITY_ID`))");
        // The key is email, not id. The id column may be null, and two users with the same email
        // cannot both be stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER, `email` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `dob` TEXT, `timezone` TEXT, `country_of_residence` TEXT, `country` TEXT, `selected_community_slug` TEXT, `communities` TEXT, `currency` TEXT, `balance_msr` INTEGER, `balance_lcy` REAL, `validation_reward_msr` INTEGER, `balances` TEXT, `successful_invites` INTEGER, `invite_reward_msr` INTEGER, `invite_user_limit` INTEGER, `invite_url` TEXT, `invite_code` TEXT, `community_user_id` TEXT, `is_fraud_suspect` INTEGER, `has_filled_basic_demos` INTEGER, `location_validation_error` TEXT, `has_validated_location` INTEGER, `is_accepting_offers` INTEGER, `join_url` TEXT, `phone_number_validation_error` TEXT, `has_validated_phone_number` INTEGER, `connected_apps` TEXT, `data_usage_collection_preregistration_email` TEXT, `data_usage_collection_vpn_setup_required` INTEGER, `fraud_message` TEXT, PRIMARY KEY(`email`))");
        // Rows are keyed by the text id. The survey_category_ and survey_options_ columns hold
        // fields flattened from nested objects into this one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PROFILE_SURVEY` (`expanded` INTEGER, `id` TEXT NOT NULL, `pages` TEXT, `survey_category_introText` TEXT, `survey_category_label` TEXT, `survey_category_order` INTEGER, `survey_category_preferredIcon` TEXT, `survey_category_ref` TEXT, `survey_category_source` TEXT, `survey_category_uid` TEXT, `survey_options_usePageTitles` INTEGER, `survey_title_label_en` TEXT, `survey_title_label_pt` TEXT, PRIMARY KEY(`id`))");
        // This table matches SURVEY_RESPONSE except that response may be null here, so a question
        // can be recorded before it has an answer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IN_PROCESS_SURVEY_RESPONSE` (`question_id` TEXT NOT NULL, `response` TEXT, `is_profile` INTEGER NOT NULL, PRIMARY KEY(`question_id`))");
        // Keyed by question_id alone, so each question holds at most one stored response whatever
        // the is_profile flag says.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SURVEY_RESPONSE` (`question_id` TEXT NOT NULL, `response` TEXT NOT NULL, `is_profile` INTEGER NOT NULL, PRIMARY KEY(`question_id`))");
        // USER_ID, not ID, is the key, so the table keeps at most one backup row per user. ID is
        // only a NOT NULL text column and can repeat.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MY_DATA_BACKUP` (`ID` TEXT NOT NULL, `USER_ID` INTEGER NOT NULL, `TAG` TEXT NOT NULL, `ENC_DATA` TEXT NOT NULL, `VERSION` INTEGER NOT NULL, `MODIFIED_DATE` TEXT NOT NULL, `PROPERTIES` TEXT NOT NULL, PRIMARY KEY(`USER_ID`))");
        // Room's bookkeeping table, which stores the schema identity hash that is checked on every
        // open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id keeps this table at one row. It must hold the same
        // hash given to RoomOpenHelper, or the next open reports a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '62d69cf3007d4e0b83f52e6e7abd3497')");
      }

      // Used when Room falls back to a destructive migration. It drops the six data tables but not
      // room_master_table, whose hash is rewritten when createAllTables runs again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `COMMUNITY_SLUG`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `PROFILE_SURVEY`");
        _db.execSQL("DROP TABLE IF EXISTS `IN_PROCESS_SURVEY_RESPONSE`");
        _db.execSQL("DROP TABLE IF EXISTS `SURVEY_RESPONSE`");
        _db.execSQL("DROP TABLE IF EXISTS `MY_DATA_BACKUP`");
        // mCallbacks is null when no callbacks were registered on the builder, so the loop is
        // guarded rather than run over an empty list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards the event to registered
      // callbacks, in registration order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so code in
        // those steps that reaches the database through this object uses the connection that was
        // just opened.
        mDatabase = _db;
        // Sets up change tracking on this connection for the tables given in
        // createInvalidationTracker. Without it, queries that observe those tables would get no
        // change events.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations. It removes Room's full-text-search sync triggers so that migration
      // statements do not fire them; none of the tables here are FTS tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Intentionally empty, because no views or FTS tables exist that would need rebuilding after
      // a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the schema on disk with the schema expected by the entities, one table at a time.
      // It returns a failing result with an Expected/Found message at the first table that
      // differs, and later tables are not checked. RoomOpenHelper calls this after creating or
      // migrating tables and makes the open fail on a false result.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 23 equals the number of columns put below. Adding a column to the table
        // means adding it both here and in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCOMMUNITYSLUG = new HashMap<String, TableInfo.Column>(23);
        // The Column arguments are name, SQL type affinity, NOT NULL flag, position in the primary
        // key (0 means not part of it), default value and the origin marker.
        _columnsCOMMUNITYSLUG.put("IS_CURRENT_FOR_ONBOARDING", new TableInfo.Column("IS_CURRENT_FOR_ONBOARDING", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("IS_CANCELABLE", new TableInfo.Column("IS_CANCELABLE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("ACCESS", new TableInfo.Column("ACCESS", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks COMMUNITY_ID as the first and only primary-key column, matching PRIMARY
        // KEY(`COMMUNITY_ID`).
        _columnsCOMMUNITYSLUG.put("COMMUNITY_ID", new TableInfo.Column("COMMUNITY_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("NAME", new TableInfo.Column("NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("REDEMPTION_TYPE", new TableInfo.Column("REDEMPTION_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("ROYALTY_PERCENTAGE_FROM_RATE", new TableInfo.Column("ROYALTY_PERCENTAGE_FROM_RATE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("SLUG", new TableInfo.Column("SLUG", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("INTRO_SCREEN_BACKGROUND", new TableInfo.Column("INTRO_SCREEN_BACKGROUND", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("INTRO_SCREEN_BUTTON", new TableInfo.Column("INTRO_SCREEN_BUTTON", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("INTRO_SCREEN_BUTTON_TEXT", new TableInfo.Column("INTRO_SCREEN_BUTTON_TEXT", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("INTRO_SCREEN_TEXT", new TableInfo.Column("INTRO_SCREEN_TEXT", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("PILL", new TableInfo.Column("PILL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("PRIMARY", new TableInfo.Column("PRIMARY", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("LOGO", new TableInfo.Column("LOGO", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("LOGO_DARK_BACKGROUND", new TableInfo.Column("LOGO_DARK_BACKGROUND", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("LOGO_INTRO_SCREEN", new TableInfo.Column("LOGO_INTRO_SCREEN", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("WELCOME_CARD", new TableInfo.Column("WELCOME_CARD", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("ACCESSIBILITY_URL", new TableInfo.Column("ACCESSIBILITY_URL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("CONTACT_URL", new TableInfo.Column("CONTACT_URL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("INTRO_BLURB", new TableInfo.Column("INTRO_BLURB", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("PRIVACY_POLICY_URL", new TableInfo.Column("PRIVACY_POLICY_URL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMMUNITYSLUG.put("TERMS_OF_SERVICE_URL", new TableInfo.Column("TERMS_OF_SERVICE_URL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign-key and index sets must also match the table on disk, so an index
        // created outside the entities would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCOMMUNITYSLUG = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCOMMUNITYSLUG = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCOMMUNITYSLUG = new TableInfo("COMMUNITY_SLUG", _columnsCOMMUNITYSLUG, _foreignKeysCOMMUNITYSLUG, _indicesCOMMUNITYSLUG);
        final TableInfo _existingCOMMUNITYSLUG = TableInfo.read(_db, "COMMUNITY_SLUG");
        // As an example, if the file had ACCESS as a nullable column, its notNull flag would be
        // false instead of true. equals would then fail, and the message would show both
        // descriptions.
        if (!_infoCOMMUNITYSLUG.equals(_existingCOMMUNITYSLUG)) {
          return new RoomOpenHelper.ValidationResult(false, "COMMUNITY_SLUG(com.melleto.contributor.data.entity.Community).\n"
                  + " Expected:\n" + _infoCOMMUNITYSLUG + "\n"
                  + " Found:\n" + _existingCOMMUNITYSLUG);
        }
        // 33 entries, matching the User CREATE statement. Every column except email may be null.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(33);
        // id is nullable and not part of the key (position 0), which matches the CREATE statement
        // leaving it without NOT NULL.
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // email is both NOT NULL and key position 1. A change to either flag on disk fails
        // validation for User.
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("dob", new TableInfo.Column("dob", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("country_of_residence", new TableInfo.Column("country_of_residence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("selected_community_slug", new TableInfo.Column("selected_community_slug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("communities", new TableInfo.Column("communities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("balance_msr", new TableInfo.Column("balance_msr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("balance_lcy", new TableInfo.Column("balance_lcy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("validation_reward_msr", new TableInfo.Column("validation_reward_msr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("balances", new TableInfo.Column("balances", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("successful_invites", new TableInfo.Column("successful_invites", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("invite_reward_msr", new TableInfo.Column("invite_reward_msr", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("invite_user_limit", new TableInfo.Column("invite_user_limit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("invite_url", new TableInfo.Column("invite_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("invite_code", new TableInfo.Column("invite_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("community_user_id", new TableInfo.Column("community_user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_fraud_suspect", new TableInfo.Column("is_fraud_suspect", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("has_filled_basic_demos", new TableInfo.Column("has_filled_basic_demos", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("location_validation_error", new TableInfo.Column("location_validation_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("has_validated_location", new TableInfo.Column("has_validated_location", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_accepting_offers", new TableInfo.Column("is_accepting_offers", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("join_url", new TableInfo.Column("join_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("phone_number_validation_error", new TableInfo.Column("phone_number_validation_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("has_validated_phone_number", new TableInfo.Column("has_validated_phone_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("connected_apps", new TableInfo.Column("connected_apps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("data_usage_collection_preregistration_email", new TableInfo.Column("data_usage_collection_preregistration_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("data_usage_collection_vpn_setup_required", new TableInfo.Column("data_usage_collection_vpn_setup_required", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("fraud_message", new TableInfo.Column("fraud_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(com.melleto.contributor.data.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // 13 columns, with only id required.
        final HashMap<String, TableInfo.Column> _columnsPROFILESURVEY = new HashMap<String, TableInfo.Column>(13);
        _columnsPROFILESURVEY.put("expanded", new TableInfo.Column("expanded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the sole key column of PROFILE_SURVEY and must not be null.
        _columnsPROFILESURVEY.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("pages", new TableInfo.Column("pages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_introText", new TableInfo.Column("survey_category_introText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_label", new TableInfo.Column("survey_category_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_order", new TableInfo.Column("survey_category_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_preferredIcon", new TableInfo.Column("survey_category_preferredIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_ref", new TableInfo.Column("survey_category_ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_source", new TableInfo.Column("survey_category_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_category_uid", new TableInfo.Column("survey_category_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_options_usePageTitles", new TableInfo.Column("survey_options_usePageTitles", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_title_label_en", new TableInfo.Column("survey_title_label_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPROFILESURVEY.put("survey_title_label_pt", new TableInfo.Column("survey_title_label_pt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPROFILESURVEY = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPROFILESURVEY = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPROFILESURVEY = new TableInfo("PROFILE_SURVEY", _columnsPROFILESURVEY, _foreignKeysPROFILESURVEY, _indicesPROFILESURVEY);
        final TableInfo _existingPROFILESURVEY = TableInfo.read(_db, "PROFILE_SURVEY");
        if (!_infoPROFILESURVEY.equals(_existingPROFILESURVEY)) {
          return new RoomOpenHelper.ValidationResult(false, "PROFILE_SURVEY(com.melleto.contributor.data.entity.ProfileSurvey).\n"
                  + " Expected:\n" + _infoPROFILESURVEY + "\n"
                  + " Found:\n" + _existingPROFILESURVEY);
        }
        // Three columns; the key is question_id alone.
        final HashMap<String, TableInfo.Column> _columnsINPROCESSSURVEYRESPONSE = new HashMap<String, TableInfo.Column>(3);
        _columnsINPROCESSSURVEYRESPONSE.put("question_id", new TableInfo.Column("question_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // response is expected to be nullable here. This is the one difference from the
        // SURVEY_RESPONSE check below, and it must stay in step with the CREATE statement.
        _columnsINPROCESSSURVEYRESPONSE.put("response", new TableInfo.Column("response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsINPROCESSSURVEYRESPONSE.put("is_profile", new TableInfo.Column("is_profile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysINPROCESSSURVEYRESPONSE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesINPROCESSSURVEYRESPONSE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoINPROCESSSURVEYRESPONSE = new TableInfo("IN_PROCESS_SURVEY_RESPONSE", _columnsINPROCESSSURVEYRESPONSE, _foreignKeysINPROCESSSURVEYRESPONSE, _indicesINPROCESSSURVEYRESPONSE);
        final TableInfo _existingINPROCESSSURVEYRESPONSE = TableInfo.read(_db, "IN_PROCESS_SURVEY_RESPONSE");
        if (!_infoINPROCESSSURVEYRESPONSE.equals(_existingINPROCESSSURVEYRESPONSE)) {
          return new RoomOpenHelper.ValidationResult(false, "IN_PROCESS_SURVEY_RESPONSE(com.melleto.contributor.data.entity.InProcessSurveyResponse).\n"
                  + " Expected:\n" + _infoINPROCESSSURVEYRESPONSE + "\n"
                  + " Found:\n" + _existingINPROCESSSURVEYRESPONSE);
        }
        // Same three columns as the in-progress table, but all are expected to be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSURVEYRESPONSE = new HashMap<String, TableInfo.Column>(3);
        _columnsSURVEYRESPONSE.put("question_id", new TableInfo.Column("question_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // A stored SURVEY_RESPONSE table that allowed null responses would fail this check, even
        // though the in-progress table passes with null.
        _columnsSURVEYRESPONSE.put("response", new TableInfo.Column("response", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSURVEYRESPONSE.put("is_profile", new TableInfo.Column("is_profile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSURVEYRESPONSE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSURVEYRESPONSE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSURVEYRESPONSE = new TableInfo("SURVEY_RESPONSE", _columnsSURVEYRESPONSE, _foreignKeysSURVEYRESPONSE, _indicesSURVEYRESPONSE);
        final TableInfo _existingSURVEYRESPONSE = TableInfo.read(_db, "SURVEY_RESPONSE");
        if (!_infoSURVEYRESPONSE.equals(_existingSURVEYRESPONSE)) {
          return new RoomOpenHelper.ValidationResult(false, "SURVEY_RESPONSE(com.melleto.contributor.data.entity.SurveyResponse).\n"
                  + " Expected:\n" + _infoSURVEYRESPONSE + "\n"
                  + " Found:\n" + _existingSURVEYRESPONSE);
        }
        // Seven columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMYDATABACKUP = new HashMap<String, TableInfo.Column>(7);
        // ID has key position 0, so it is an ordinary column; duplicates are allowed by the
        // schema.
        _columnsMYDATABACKUP.put("ID", new TableInfo.Column("ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // USER_ID at key position 1 is what limits the table to one backup per user.
        _columnsMYDATABACKUP.put("USER_ID", new TableInfo.Column("USER_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMYDATABACKUP.put("TAG", new TableInfo.Column("TAG", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMYDATABACKUP.put("ENC_DATA", new TableInfo.Column("ENC_DATA", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMYDATABACKUP.put("VERSION", new TableInfo.Column("VERSION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMYDATABACKUP.put("MODIFIED_DATE", new TableInfo.Column("MODIFIED_DATE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMYDATABACKUP.put("PROPERTIES", new TableInfo.Column("PROPERTIES", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMYDATABACKUP = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMYDATABACKUP = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMYDATABACKUP = new TableInfo("MY_DATA_BACKUP", _columnsMYDATABACKUP, _foreignKeysMYDATABACKUP, _indicesMYDATABACKUP);
        final TableInfo _existingMYDATABACKUP = TableInfo.read(_db, "MY_DATA_BACKUP");
        if (!_infoMYDATABACKUP.equals(_existingMYDATABACKUP)) {
          return new RoomOpenHelper.ValidationResult(false, "MY_DATA_BACKUP(com.melleto.contributor.data.entity.MyDataBackUpResponse).\n"
                  + " Expected:\n" + _infoMYDATABACKUP + "\n"
                  + " Found:\n" + _existingMYDATABACKUP);
        }
        // Reached only after all six tables have matched, which lets the open continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "62d69cf3007d4e0b83f52e6e7abd3497", "5086070049ae42c6e2033633354aa21e");
    // Builds the low-level helper configuration from the context and file name in the Room
    // configuration and attaches the RoomOpenHelper, so every create, upgrade and open passes
    // through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation that ends up in use
    // is chosen by whoever built the database, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Change notifications cover exactly these six tables. A table added to the schema but left out
  // of this list would not notify observing queries.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views whose
    // underlying tables would need to be tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "COMMUNITY_SLUG","User","PROFILE_SURVEY","IN_PROCESS_SURVEY_RESPONSE","SURVEY_RESPONSE","MY_DATA_BACKUP");
  }

  // Deletes every row but keeps the tables, indices and schema version in place.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and the VACUUM below are blocking
    // disk work.
    super.assertNotMainThread();
    // Opens the database if needed and returns the writable connection, which is used both inside
    // and after the transaction.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The six deletes run in one transaction, so either all tables are emptied or, if a
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `COMMUNITY_SLUG`");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `PROFILE_SURVEY`");
      _db.execSQL("DELETE FROM `IN_PROCESS_SURVEY_RESPONSE`");
      _db.execSQL("DELETE FROM `SURVEY_RESPONSE`");
      _db.execSQL("DELETE FROM `MY_DATA_BACKUP`");
      // Without this call, endTransaction in the finally block rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failed delete, so the transaction is always closed and the connection is
      // not left holding it.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before VACUUM, so the
      // freed pages can be reclaimed; the cursor is closed at once because only the side effect is
      // needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If the caller had already opened an outer
      // transaction, the endTransaction above only closed the nested one, inTransaction stays true
      // and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports, letting Room
  // match converter instances supplied to the builder with the DAOs that need them.
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CommunityDAO.class, CommunityDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDAO.class, UserDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(NativeSurveyDAO.class, NativeSurveyDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(BackUpDAO.class, BackUpDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set because no automatic migration in this database needs a spec class.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations are declared, so the spec map is not read and any upgrade path comes
  // from the migrations held in the DatabaseConfiguration.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking: the unlocked read serves every call after the first, and the locked
  // second check stops two threads that both saw null from each creating an instance.
  @Override
  public CommunityDAO getCommunityDAO() {
    // Fast path with no lock. It is sound only because the field is volatile.
    if (_communityDAO != null) {
      return _communityDAO;
    } else {
      // Locks on the database object itself, the same monitor used by the other three DAO getters,
      // so their first creations are serialised with each other.
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the DAO between the
        // first check and taking the lock.
        if(_communityDAO == null) {
          _communityDAO = new CommunityDAO_Impl(this);
        }
        return _communityDAO;
      }
    }
  }

  // Same lazy single-instance pattern as getCommunityDAO, for the user DAO.
  @Override
  public UserDAO getUserDao() {
    if (_userDAO != null) {
      return _userDAO;
    } else {
      synchronized(this) {
        if(_userDAO == null) {
          _userDAO = new UserDAO_Impl(this);
        }
        return _userDAO;
      }
    }
  }

  // Same lazy single-instance pattern, for the survey DAO. Each DAO is built once per database
  // object, so all callers share one instance.
  @Override
  public NativeSurveyDAO getNativeSurveyDao() {
    if (_nativeSurveyDAO != null) {
      return _nativeSurveyDAO;
    } else {
      synchronized(this) {
        if(_nativeSurveyDAO == null) {
          _nativeSurveyDAO = new NativeSurveyDAO_Impl(this);
        }
        return _nativeSurveyDAO;
      }
    }
  }

  // Same lazy single-instance pattern, for the backup DAO, which works on the MY_DATA_BACKUP table
  // through this database's helper.
  @Override
  public BackUpDAO getBackUpDao() {
    if (_backUpDAO != null) {
      return _backUpDAO;
    } else {
      synchronized(this) {
        if(_backUpDAO == null) {
          _backUpDAO = new BackUpDAO_Impl(this);
        }
        return _backUpDAO;
      }
    }
  }
}

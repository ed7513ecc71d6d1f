/*
 * Builds and caches the app's single Room database, which holds community, user, profile-survey,
 * survey-response and backup entities at schema version 7. Callers go through getInstance, which
 * creates the database object once under a lock and then hands every later caller that same
 * object. The abstract accessors on that object return the DAOs that Room generates. Most of the
 * companion is a triangle of upgrade objects: from each older version 1 to 6 there is one
 * migration to each newer version, and each adds the User, survey-response and profile-survey
 * columns introduced along the way with plain ALTER TABLE statements.
 */
package com.melleto.contributor.data.source.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melleto.contributor.data.entity.Community
import com.melleto.contributor.data.entity.InProcessSurveyResponse
import com.melleto.contributor.data.entity.MyDataBackUpResponse
import com.melleto.contributor.data.entity.ProfileSurvey
import com.melleto.contributor.data.entity.SurveyResponse
import com.melleto.contributor.data.entity.User
import logging.Logger

/**
 * Room compares the version stored in the file with 7 when the database opens, so raising this
 * number needs a migration from each older version. Because exportSchema is false, no schema JSON
 * is written at build time.
 */
@Database(
    entities = [Community::class, User::class, ProfileSurvey::class,
        InProcessSurveyResponse::class, SurveyResponse::class, MyDataBackUpResponse::class],
    version = 7,
    exportSchema = false
)
/**
 * Converters supplies the conversions Room applies to entity fields whose types SQLite cannot
 * store directly.
 */
@TypeConverters(Converters::class)
abstract class ContributorDatabase : RoomDatabase() {

    /**
     * Room generates the bodies of these four accessors. Call them on the object returned by
     * getInstance so that every DAO shares one connection pool.
     */
    abstract fun getCommunityDAO(): CommunityDAO
    abstract fun getUserDao(): UserDAO
    abstract fun getNativeSurveyDao(): NativeSurveyDAO
    abstract fun getBackUpDao(): BackUpDAO


    companion object {

        /**
         * Holds the one database object. It stays null until the first getInstance call, and it is
         * only read or written while lock is held.
         */
        private var instance: ContributorDatabase? = null
        /**
         * A private monitor for the synchronized block in getInstance, so no outside code can
         * contend for the same lock.
         */
        private val lock = Any()
        /**
         * The steps are as follows: version 2 added two phone-validation columns to User; version
         * 3 added connected_apps and data_usage_collection_preregistration_email; version 4 added
         * is_profile to both survey-response tables; version 5 added the VPN flag; version 6 added
         * survey_title_label_pt on PROFILE_SURVEY; version 7 added fraud_message. Every multi-step
         * migration below is the concatenation of these single steps, so a change to one step has
         * to be copied into each migration whose range covers it.
         */
        private val MIGRATION_APPRELEASE_TO_PHONE_NUMBER_VERIFICATION = object :
            Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new columns are nullable and have a default, so existing User rows get 0
                // here and NULL in the next column without any data copy.
                database.execSQL("ALTER TABLE User  ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE User  ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL")
            }
        }
        /**
         * Adds the two version-3 User columns to a version-2 table, which already has the phone
         * columns.
         */
        private val MIGRATION_PHONE_NUMBER_VERIFICATION_TO_CONNECTED_APPS_APP_BROWSER_USAGE =
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                }
            }
        /**
         * The jump from 1 to 3 runs the version-2 statements and then the version-3 statements in
         * order, because Room runs only this one object when it picks this range.
         */
        private val MIGRATION_APPRELEASE_TO_CONNECTED_APPS_APP_BROWSER_USAGE =
            object : Migration(1, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE User  ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                }
            }

        /**
         * From 1 to 4: the four User columns of versions 2 and 3, then is_profile on both response
         * tables.
         */
        private val MIGRATION_APPRELEASE_TO_WORKSHOP_SURVEYS = object : Migration(1, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE User  ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE User  ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                // SQLite rejects adding a NOT NULL column without a non-null default. DEFAULT 1
                // satisfies that rule and also sets is_profile to 1 on every existing response
                // row.
                database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
            }
        }

        /**
         * From 2 to 4 the phone columns are skipped, because a version-2 User table already has
         * them and adding them again would raise a duplicate column error.
         */
        private val MIGRATION_PHONE_NUMBER_VERIFICATION_TO_WORKSHOP_SURVEYS =
            object : Migration(2, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                }
            }
        /**
         * From 3 to 4: only the is_profile column on each of the two response tables.
         */
        private val MIGRATION_CONNECTED_APPS_BROWSER_USAGE_TO_WORKSHOP_SURVEYS =
            object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                }
            }

        /**
         * Since this release,
         * also need to add a flag whether or not the user needs to set up the VPN
         * Version 5
         */
        private val MIGRATION_APP_RELEASE_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP =
            object : Migration(1, 5) {
                // Seven statements: the changes for versions 2, 3 and 4, then the version-5 flag.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE User  ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    // Nullable INTEGER with DEFAULT 0, so every existing User row reads 0 for the
                    // new flag.
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                }
            }

        /**
         * Since this version 5,
         * also need to add a flag whether or not the user needs to set up the VPN
         * Version 5
         */
        private val MIGRATION_PHONE_VERIFICATION_VERSION_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP =
            object : Migration(2, 5) {
                // Starts from a version-2 User table, so the phone columns are left out and the
                // sequence begins at connected_apps.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                }
            }

        /**
         * Since this version 5,
         * also need to add a flag whether or not the user needs to set up the VPN
         * Version 5
         */
        private val MIGRATION_CONNECTED_APPS_APP_BROWSER_USAGE_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP =
            object : Migration(3, 5) {
                // From 3 to 5: the version-4 is_profile pair plus the version-5 flag.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                }
            }

        private val MIGRATION_WORKSHOP_SURVEYS_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP =
            object : Migration(4, 5) {
                // The single step from 4 to 5 adds only the VPN flag column to User.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                }
            }
        /**
         * Since this release,
         * also need to add a new column survey_title_label_pt at PROFILE_SURVEY table to support survey in Portuguese
         * Version 6
         */
        private val MIGRATION_APP_RELEASE_TO_APP_LOCALISATION_PORTUGUESE =
            object : Migration(1, 6) {
                // Eight statements that cover every change from version 2 through 6, in the same
                // order as the single steps.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE User  ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    // PROFILE_SURVEY gains a nullable text column, and existing profile-survey
                    // rows hold NULL in it.
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 6,
         *  also need to add a new column survey_title_label_pt at PROFILE_SURVEY table to support survey in Portuguese
         * Version 6
         */
        private val MIGRATION_PHONE_VERIFICATION_VERSION_TO_APP_LOCALISATION_PORTUGUESE =
            object : Migration(2, 6) {
                // From 2 to 6: six statements, starting after the phone columns.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 6,
         *  also need to add a new column survey_title_label_pt at PROFILE_SURVEY table to support survey in Portuguese
         * Version 6
         */
        private val MIGRATION_APP_BROWSER_USAGE_TO_APP_LOCALISATION_PORTUGUESE =
            object : Migration(3, 6) {
                // From 3 to 6: the is_profile pair, the VPN flag and the PROFILE_SURVEY title
                // column.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 6,
         *  also need to add a new column survey_title_label_pt at PROFILE_SURVEY table to support survey in Portuguese
         * Version 6
         */
        private val MIGRATION_WORKSHOP_SURVEYS_TO_APP_LOCALISATION_PORTUGUESE =
            object : Migration(4, 6) {
                // From 4 to 6: the VPN flag, then survey_title_label_pt.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 6,
         *  also need to add a new column survey_title_label_pt at PROFILE_SURVEY table to support survey in Portuguese
         * Version 6
         */
        private val MIGRATION_DB_FEATURE_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP_TO_APP_LOCALISATION_PORTUGUESE =
            object : Migration(5, 6) {
                // The single step from 5 to 6 adds only the PROFILE_SURVEY column.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this release,
         * also need to add a new column fraud_message at user table
         * Version 7
         */
        private val MIGRATION_APP_RELEASE_TO_APP_FRAUD_MESSAGE =
            object : Migration(1, 7) {
                // The full path from 1 to 7 is nine ALTER statements. It is the same sequence as
                // running (1,2), (2,3), (3,4), (4,5), (5,6) and (6,7) one after another, but
                // executed as one migration object.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE User  ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                    // This ALTER has no guard. If the column already exists, SQLite raises a
                    // duplicate column error, the exception leaves migrate, and opening the
                    // database fails.
                    database.execSQL("ALTER TABLE User  ADD COLUMN fraud_message TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 7,
         *  also need to add a new column fraud_message at user table
         * Version 7
         */
        private val MIGRATION_PHONE_VERIFICATION_VERSION_TO_APP_FRAUD_MESSAGE =
            object : Migration(2, 7) {
                // From 2 to 7: seven statements, with the phone columns excluded.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN connected_apps TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL")
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN fraud_message TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 7,
         *  also need to add a new column fraud_message at user table
         * Version 7
         */
        private val MIGRATION_APP_BROWSER_USAGE_TO_APP_APP_FRAUD_MESSAGE =
            object : Migration(3, 7) {
                // Worked case: a version-3 database gets is_profile on both response tables, then
                // the VPN flag, survey_title_label_pt and fraud_message, which is five statements
                // in all.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1")
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN fraud_message TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 7,
         *  also need to add a new column fraud_message at user table
         * Version 7
         */
        private val MIGRATION_WORKSHOP_SURVEYS_TO_APP_FRAUD_MESSAGE =
            object : Migration(4, 7) {
                // From 4 to 7: three statements covering the VPN flag, the Portuguese title column
                // and fraud_message.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE User  ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0")
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN fraud_message TEXT DEFAULT NULL")
                }
            }

        /**
         * Since this version 7,
         *  also need to add a new column fraud_message at user table
         * Version 7
         */
        private val MIGRATION_DB_FEATURE_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP_TO_APP_FRAUD_MESSAGE =
            object : Migration(5, 7) {
                // From 5 to 7: only the version-6 and version-7 columns.
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL")
                    database.execSQL("ALTER TABLE User  ADD COLUMN fraud_message TEXT DEFAULT NULL")
                }
            }

        /**
         * Add fraud message column in User table, not returning an error
         * if the column already exists
         * Version 7
         */
        private val MIGRATION_DB_FEATURE_APP_LOCALISATION_PORTUGUESE_TO_APP_FRAUD_MESSAGE =
            object : Migration(6, 7) {
                // Unlike the other migration objects, this step tolerates a failing ALTER. A
                // version-6 database whose User table already has fraud_message still reaches
                // version 7.
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Any exception from the statement is caught here, not only a duplicate column
                    // error, so migrate returns normally. Room then checks the resulting tables
                    // against the entity definitions.
                    try {
                        database.execSQL("ALTER TABLE User  ADD COLUMN fraud_message TEXT DEFAULT NULL")
                    } catch (e: Exception) {
                        Logger.d("Fraud User Already Exists !!!")
                    }
                }
            }

        /**
         * Returns the shared database and creates it on the first call. Later calls ignore the
         * context they pass and get the cached object.
         */
        fun getInstance(context: Context): ContributorDatabase {
            // The whole check-and-build runs under lock, so two threads calling at once cannot
            // both see null and create two database objects for the same file.
            synchronized(lock) {
                if (instance == null) {
                    // Uses the application context, so the cached object never holds on to a
                    // shorter-lived context, and names the file Contributor_.db. All 21 migration
                    // objects are registered. When several start at the current version, Room
                    // picks the one that reaches furthest without passing 7, so a version-2 file
                    // runs only the (2,7) object. No destructive fallback is set, so a stored
                    // version with no migration path makes opening fail instead of deleting data.
                    instance = Room.databaseBuilder(
                        context.applicationContext, ContributorDatabase::class.java, "Contributor_.db"
                    )
                        .addMigrations(
                            MIGRATION_APPRELEASE_TO_PHONE_NUMBER_VERIFICATION
                        )
                        .addMigrations(
                            MIGRATION_PHONE_NUMBER_VERIFICATION_TO_CONNECTED_APPS_APP_BROWSER_USAGE
                        ).addMigrations(
                            MIGRATION_APPRELEASE_TO_CONNECTED_APPS_APP_BROWSER_USAGE
                        ).addMigrations(
                            MIGRATION_APPRELEASE_TO_WORKSHOP_SURVEYS
                        ).addMigrations(
                            MIGRATION_PHONE_NUMBER_VERIFICATION_TO_WORKSHOP_SURVEYS
                        ).addMigrations(
                            MIGRATION_CONNECTED_APPS_BROWSER_USAGE_TO_WORKSHOP_SURVEYS
                        ).addMigrations(
                            MIGRATION_APP_RELEASE_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP
                        ).addMigrations(
                            MIGRATION_PHONE_VERIFICATION_VERSION_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP
                        ).addMigrations(
                            MIGRATION_CONNECTED_APPS_APP_BROWSER_USAGE_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP
                        ).addMigrations(
                            MIGRATION_WORKSHOP_SURVEYS_TO_CONNECTED_APPS_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP
                        ).addMigrations(
                            MIGRATION_APP_RELEASE_TO_APP_LOCALISATION_PORTUGUESE
                        ).addMigrations(
                            MIGRATION_PHONE_VERIFICATION_VERSION_TO_APP_LOCALISATION_PORTUGUESE
                        ).addMigrations(
                            MIGRATION_APP_BROWSER_USAGE_TO_APP_LOCALISATION_PORTUGUESE
                        ).addMigrations(
                            MIGRATION_WORKSHOP_SURVEYS_TO_APP_LOCALISATION_PORTUGUESE
                        ).addMigrations(
                            MIGRATION_DB_FEATURE_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP_TO_APP_LOCALISATION_PORTUGUESE
                        ).addMigrations(
                            MIGRATION_DB_FEATURE_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP_TO_APP_LOCALISATION_PORTUGUESE
                        ).addMigrations(
                            MIGRATION_APP_RELEASE_TO_APP_FRAUD_MESSAGE
                        ).addMigrations(
                            MIGRATION_PHONE_VERIFICATION_VERSION_TO_APP_FRAUD_MESSAGE
                        ).addMigrations(
                            MIGRATION_APP_BROWSER_USAGE_TO_APP_APP_FRAUD_MESSAGE
                        ).addMigrations(
                            MIGRATION_WORKSHOP_SURVEYS_TO_APP_FRAUD_MESSAGE
                        ).addMigrations(
                            MIGRATION_DB_FEATURE_APP_BROWSER_USAGE_DYNAMIC_VPN_SETUP_TO_APP_FRAUD_MESSAGE
                        ).addMigrations(
                            MIGRATION_DB_FEATURE_APP_LOCALISATION_PORTUGUESE_TO_APP_FRAUD_MESSAGE
                        ).build()
                }
                // Kotlin cannot smart-cast a mutable property, hence the !!. When instance was
                // null, the branch above assigned the non-null result of build. The migrations
                // themselves run when the database is first opened, not inside build.
                return instance!!
            }
        }
    }
}

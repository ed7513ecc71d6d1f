/*
 * Holds the Room database name, the schema version and the migration DDL. DB_VERSION matches the
 * newest feature constant, DB_FEATURE_APP_FRAUD_MESSAGE = 7. The DB_FEATURE_* values run from 1 to
 * 7 in order, and each DDL_* string is a single ALTER TABLE statement that adds one column.
 */
@file:JvmName("ContributorDatabaseConstantsKt")

package com.melleto.contributor.data.source.local

const val DB_NAME = "Contributor_.db"
const val DB_VERSION = 7

const val DB_FEATURE_FEATURE_NAME_VERSION = 1
const val DB_FEATURE_PHONE_VERIFICATION_VERSION = 2
const val DB_FEATURE_CONNECTED_APPS_APP_BROWSER_USAGE = 3
const val DB_FEATURE_WORKSHOP_SURVEYS = 4
const val DB_FEATURE_CONNECTED_APPS_APP_BROWSER_USAGE_VPN_SETUP_REQUIRED_DYNAMIC = 5
const val DB_FEATURE_APP_LOCALISATION_PORTUGUESE = 6
const val DB_FEATURE_APP_FRAUD_MESSAGE = 7

// Database Changes
const val ALTER_TABLE_USER = "ALTER TABLE User "
/**
 * Built by concatenation: ALTER_TABLE_USER already ends in a space and this string adds another,
 * which SQLite ignores.
 */
const val DDL_ADD_COLUMN_HAS_VALIDATED_PHONE_NUMBER =
  ALTER_TABLE_USER + " ADD COLUMN has_validated_phone_number INTEGER DEFAULT 0"
const val DDL_ADD_PHONE_NUMBER_VALIDATION_ERROR =
  ALTER_TABLE_USER + " ADD COLUMN phone_number_validation_error TEXT DEFAULT NULL"
const val DDL_ADD_COLUMN_CONNECTED_APPS =
  ALTER_TABLE_USER + " ADD COLUMN connected_apps TEXT DEFAULT NULL"

/**
 * SQLite needs a non-null default when it adds a NOT NULL column, so existing rows get is_profile
 * = 1.
 */
const val DDL_ADD_COLUMN_IS_PROFILE_SURVEY_RESPONSES =
  "ALTER Table SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1"

const val DDL_ADD_COLUMN_IS_PROFILE_IN_PROCESS_SURVEY_RESPONSES =
  "ALTER Table IN_PROCESS_SURVEY_RESPONSE ADD COLUMN is_profile INTEGER NOT NULL DEFAULT 1"

const val DDL_ADD_COLUMN_DATA_USAGE_COLLECTION_VPN_SETUP_REQUIRED =
  ALTER_TABLE_USER + " ADD COLUMN data_usage_collection_vpn_setup_required INTEGER DEFAULT 0"

const val DDL_ADD_COLUMN_DATA_USAGE_COLLECTION_PREREGISTRATION_EMAIL =
  ALTER_TABLE_USER + " ADD COLUMN data_usage_collection_preregistration_email TEXT DEFAULT NULL"

const val DDL_ADD_COLUMN_LABEL_LOCALISATION_PORTUGUESE =
  "ALTER TABLE PROFILE_SURVEY ADD COLUMN survey_title_label_pt TEXT DEFAULT NULL"

const val DDL_ADD_COLUMN_DATA_FRAUD_USER_MESSAGE =
  ALTER_TABLE_USER + " ADD COLUMN fraud_message TEXT DEFAULT NULL"

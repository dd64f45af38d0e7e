package com.garlano.mytuner.dataprovider.db.errors

/**
 * Result of DatabaseManager.checkDatabase.
 */
enum class DbError { NO_ERRORS, DB_MISSING, WRONG_SCHEMA, SETTINGS_ERROR, OTHER }

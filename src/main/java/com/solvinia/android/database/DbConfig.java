/*
 * Holds the database schema version and the per-user file name pattern, where %s takes the user
 * id.
 */
package com.solvinia.android.database;

public class DbConfig {

	/****************************** schema *******************************/
	public static class DbSchema {
	}

	public static final int DB_VERSION = 1;
	public static final String DB_NAME_FORMAT = "db_solvinia_%s.db";
}

/*
 * Defines the SQLite schema for the program table and opens matchs.db at version 25. DataProvider
 * uses the table name and column constants for all of its queries and writes. On any version
 * change, onUpgrade drops the table and recreates it empty, so every stored row is lost.
 */
package com.brivaren.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivaren.Constants;

public class DbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "matchs.db";
	public static final int DATABASE_VERSION = 25;

	public static final String TABLE_PROGRAM = "program";
	public static final String PROGRAM_COLUMN_ID = "id";
	public static final String PROGRAM_COLUMN_TV = "tv";
	public static final String PROGRAM_COLUMN_IMAGE = "image";
	/**
	 * Holds epoch milliseconds, as written by DataProvider.addProgram.
	 */
	public static final String PROGRAM_COLUMN_DATE = "date";
	public static final String PROGRAM_COLUMN_HOME = "home";
	public static final String PROGRAM_COLUMN_AWAY = "away";
	public static final String PROGRAM_COLUMN_IDHOME = "idHome";
	public static final String PROGRAM_COLUMN_IDAWAY = "idAway";

	public static final String PROGRAM_COLUMN_TYPE = "type";
	public static final String PROGRAM_COLUMN_DESCRIPTION = "description";
	public static final String PROGRAM_COLUMN_COMPETITION = "competition";
	public static final String PROGRAM_COLUMN_IDXMLSCORE = "idXmlScore";

	public static final String CREATE_TABLE_PROGRAM = "CREATE TABLE "
			+ TABLE_PROGRAM + " (" + PROGRAM_COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PROGRAM_COLUMN_TV
			+ " TEXT," + PROGRAM_COLUMN_IMAGE + " TEXT," + PROGRAM_COLUMN_DATE
			+ " INTEGER," + PROGRAM_COLUMN_HOME + " TEXT,"
			+ PROGRAM_COLUMN_AWAY + " TEXT," + PROGRAM_COLUMN_IDHOME
			+ " INTEGER," + PROGRAM_COLUMN_IDAWAY + " INTEGER,"
			+ PROGRAM_COLUMN_TYPE + " TEXT," + PROGRAM_COLUMN_DESCRIPTION
			+ " TEXT," + PROGRAM_COLUMN_COMPETITION + " TEXT,"
			+ PROGRAM_COLUMN_IDXMLSCORE + " TEXT);";

	public SQLiteDatabase db;

	protected DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here runs onCreate or onUpgrade while the helper is being
		// constructed, not on first use.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(Constants.LOG_TAG, "DatabaseHelper onCreate called");
		db.execSQL(CREATE_TABLE_PROGRAM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(Constants.LOG_TAG, "database upgrade requested, ignored.");
		// Dropping the table first lets onCreate run its CREATE TABLE without clashing with the
		// existing table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM);
		onCreate(db);
	}

}

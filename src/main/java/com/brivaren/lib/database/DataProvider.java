package com.brivaren.lib.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.brivaren.lib.model.Program;

public class DataProvider extends ContentProvider {

	private static final String AUTHORITY = "com.brivaren";
	private static final String PROGRAM_PATH = "program";
	/**
	 * Lists the table's columns in schema order, so callers can pass it as the projection for a
	 * full row.
	 */
	public static String[] projection_program = { DbHelper.PROGRAM_COLUMN_ID,
		DbHelper.PROGRAM_COLUMN_TV,
		DbHelper.PROGRAM_COLUMN_IMAGE, DbHelper.PROGRAM_COLUMN_DATE,
		DbHelper.PROGRAM_COLUMN_HOME, DbHelper.PROGRAM_COLUMN_AWAY,
		DbHelper.PROGRAM_COLUMN_IDHOME, DbHelper.PROGRAM_COLUMN_IDAWAY,
		DbHelper.PROGRAM_COLUMN_TYPE, DbHelper.PROGRAM_COLUMN_DESCRIPTION,
		DbHelper.PROGRAM_COLUMN_COMPETITION, DbHelper.PROGRAM_COLUMN_IDXMLSCORE };
	public static final Uri URI_PROGRAM = Uri.parse("content://" + AUTHORITY
			+ "/" + PROGRAM_PATH);

	private static final int PROGRAM = 1;
	private static final int PROGRAM_ID = 2;

	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, PROGRAM_PATH, PROGRAM);
		sURIMatcher.addURI(AUTHORITY, PROGRAM_PATH + "/#", PROGRAM_ID);
	}

	private DbHelper database;

	@Override
	public boolean onCreate() {
		// Every other method uses this helper, so they depend on onCreate having run first.
		database = new DbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case PROGRAM:
			queryBuilder.setTables(DbHelper.TABLE_PROGRAM);
			break;

		case PROGRAM_ID:
			queryBuilder.setTables(DbHelper.TABLE_PROGRAM);
			// SQLiteQueryBuilder ANDs this id condition with any caller selection; for
			// .../program/42 the WHERE clause starts with "id =42".
			queryBuilder.appendWhere(DbHelper.PROGRAM_COLUMN_ID + " ="
					+ uri.getLastPathSegment());
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Registering the request URI ties this cursor to the notifyChange calls made by insert,
		// update and delete.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		// Only the table URI accepts inserts; a row URI falls to the default branch and throws.
		switch (uriType) {
		case PROGRAM:
			// addProgram puts no id in the values, so the AUTOINCREMENT column assigns one and
			// insert returns that row id.
			id = sqlDB.insert(DbHelper.TABLE_PROGRAM, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The result is "content://com.brivaren/program/<row id>", or ".../program/-1" when the row
		// could not be inserted.
		return Uri.parse(URI_PROGRAM + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch (uriType) {
		case PROGRAM:
			rowsDeleted = sqlDB.delete(DbHelper.TABLE_PROGRAM, selection,
					selectionArgs);
			break;
		case PROGRAM_ID:
			id = uri.getLastPathSegment();
			// With no extra selection, the id alone picks the row and selectionArgs are dropped.
			// Otherwise, for .../program/42 and the selection "type = ?", the clause becomes "id
			// =42 and type = ?" with the caller's args.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(DbHelper.TABLE_PROGRAM,
						DbHelper.PROGRAM_COLUMN_ID + " =" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(DbHelper.TABLE_PROGRAM,
						DbHelper.PROGRAM_COLUMN_ID + " =" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case PROGRAM:
			rowsUpdated = sqlDB.update(DbHelper.TABLE_PROGRAM, values,
					selection, selectionArgs);
			break;
		case PROGRAM_ID:
			String id = uri.getLastPathSegment();
			// Builds the WHERE clause the same way as delete: either the id alone, or the id
			// joined to the caller's selection with " and ".
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(DbHelper.TABLE_PROGRAM, values,
						DbHelper.PROGRAM_COLUMN_ID + " =" + id, null);
			} else {
				rowsUpdated = sqlDB.update(DbHelper.TABLE_PROGRAM, values,
						DbHelper.PROGRAM_COLUMN_ID + " =" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Leaves out the id column and stores the date as epoch milliseconds from getTime(), matching
	 * the INTEGER date column; a null date throws NullPointerException here.
	 */
	public static ContentValues addProgram(Program program) {

		ContentValues values = new ContentValues();

		values.put(DbHelper.PROGRAM_COLUMN_TV, program.getTv());
		values.put(DbHelper.PROGRAM_COLUMN_IMAGE, program.getImage());
		values.put(DbHelper.PROGRAM_COLUMN_DATE, program.getDate().getTime());
		values.put(DbHelper.PROGRAM_COLUMN_HOME, program.getHome());
		values.put(DbHelper.PROGRAM_COLUMN_AWAY, program.getAway());
		values.put(DbHelper.PROGRAM_COLUMN_IDHOME, program.getHomeId());
		values.put(DbHelper.PROGRAM_COLUMN_IDAWAY, program.getAwayId());
		values.put(DbHelper.PROGRAM_COLUMN_IDXMLSCORE, program.getIdMatch());

		values.put(DbHelper.PROGRAM_COLUMN_TYPE, program.getType());
		values.put(DbHelper.PROGRAM_COLUMN_DESCRIPTION,
				program.getDescription());
		values.put(DbHelper.PROGRAM_COLUMN_COMPETITION,
				program.getCompetition());
		return values;
	}

}

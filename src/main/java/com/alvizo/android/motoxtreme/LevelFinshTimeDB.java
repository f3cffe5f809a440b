/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines two tables: leveltimes for
 * local finish times and onlinetimes for times tied to a user id. LevelAdapter uses the
 * column-name constants in its queries and inserts. A fresh install builds both tables in
 * onCreate. An upgrade from version 3 or earlier rebuilds only onlinetimes, dropping its rows and
 * leaving leveltimes as it was.
 */
package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LevelFinshTimeDB extends SQLiteOpenHelper {

	// Database name and version
	private static final String DATABASE_NAME = "motoxtreme";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which changes
	 * nothing for old versions 4 and up.
	 */
	private static final int DATABASE_VERSION = 4;

	// SQL table creation strings
	public static final String LEVELTIME_TABLE_NAME = "leveltimes";

	public static final String ID_COL = "id";
	public static final String LEVEL_COL = "level";
	public static final String TIME_COL = "time";
	public static final String LEVELTIME_COL = "leveltime";
	public static final String USERNAME_COL = "username";

	/**
	 * LevelAdapter's skip rows put System.currentTimeMillis in time and Integer.MAX_VALUE in
	 * leveltime, and it formats leveltime as milliseconds.
	 */
	private static final String LEVELTIME_TABLE_CREATE = "CREATE TABLE "
			+ LEVELTIME_TABLE_NAME + " (" + ID_COL
			+ " integer primary key autoincrement, " + LEVEL_COL
			+ " INTEGER, " + TIME_COL + " INTEGER, " + LEVELTIME_COL
			+ " INTEGER, " + USERNAME_COL + " TEXT" +
			");";
	public static final String ONLINE_TABLE_NAME = "onlinetimes";

	public static final String ONLINEID_COL = "id";
	public static final String ONLINEUSERID_COL = "userid";
	public static final String ONLINE_LEVEL_COL = "level";
	public static final String ONLINETIME_COL = "leveltime";
	public static final String ONLINEUSERNAME_COL = "username";

	private static final String ONLINE_TABLE_CREATE = "CREATE TABLE "
			+ ONLINE_TABLE_NAME + " (" + ONLINEID_COL
			+ " integer primary key autoincrement, " + ONLINE_LEVEL_COL
			+ " INTEGER, " + ONLINETIME_COL + " INTEGER, " + ONLINEUSERID_COL
			+ " INTEGER, " + ONLINEUSERNAME_COL + " TEXT" +
			");";

	public LevelFinshTimeDB(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(LEVELTIME_TABLE_CREATE);
		db.execSQL(ONLINE_TABLE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion<=3)
		{
			// IF EXISTS keeps the drop from failing when the old database never had this table.
			db.execSQL("DROP TABLE IF EXISTS " + ONLINE_TABLE_NAME);
	        db.execSQL(ONLINE_TABLE_CREATE);
		}

	}

	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

	}
}

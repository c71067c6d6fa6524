/*
 * Creates and versions the local SQLite file that holds fetched feed items in a single table, with
 * one row per item keyed by an autoincrement _id. Android calls onCreate the first time the file
 * is opened, and calls onUpgrade when DATABASE_VERSION is raised; onUpgrade drops the table and
 * rebuilds it empty, so stored rows are lost.
 */
package com.gn.codebase.droidnews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "feed_info";
    private static final String DATABASE_NAME = "feed.db";
    private static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + "(_id integer primary key autoincrement,"
            + "feed_group text not null,"
            + "guid text,"
            + "title text,"
            + "description text,"
            + "full_description text,"
            + "link text,"
            + "image text,"
            + "author text,"
            + "comments_link text,"
            + "timestamp real,"
            + "favourite text,"
            + "category text)";

	public DatabaseHelper(Context context) {
		// A null cursor factory makes queries return the platform's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "feed_info");
		onCreate(db);
	}

}

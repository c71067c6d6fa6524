/*
 * Exposes the feed_info table through Android's ContentProvider interface. Each URI maps either to
 * the whole table (match code 1) or to one row by _id (match code 2). onCreate builds the
 * DatabaseHelper, and each data method opens the writable database from it, runs the SQL and
 * notifies the ContentResolver about the URI so that observers reload. Row-level calls put the id
 * in front of the caller's selection and arguments through withIdArg. uriMatcher is built empty
 * with NO_MATCH as its default, so a URI reaches code 1 or 2 only after rules for those codes are
 * added to it.
 */
package com.gn.codebase.droidnews.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public abstract class FeedProvider extends ContentProvider {
	/**
	 * Static, so every instance and subclass shares it. An unmatched URI yields NO_MATCH, which
	 * falls to each method's default branch and throws IllegalArgumentException.
	 */
	protected static final UriMatcher uriMatcher;

	static

	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	}

	protected DatabaseHelper dbHelper;

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			try {
				// All rows go in one transaction. If any insert throws, setTransactionSuccessful
				// is skipped and endTransaction in the finally block rolls back every row.
				db.beginTransaction();
				for (ContentValues value : values) {
					long _ID = db.insertOrThrow("feed_info", null, value);
					if (_ID > 0) {
					} else {
						throw new SQLException("Failed to insert row into " + uri);
					}
				}

				db.setTransactionSuccessful();
				getContext().getContentResolver().notifyChange(uri, null);
				// Reaching this line means every insert succeeded. An empty array commits nothing,
				// still notifies, and returns 0.
				return values.length;
			} finally {
				db.endTransaction();
			}
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

	}

	@Override
	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count;
		switch (uriMatcher.match(uri))

		{
		case 1:
			count = db.delete("feed_info", selection,
					selectionArgs);

			break;
		case 2:
			// For the path feed/42, segment 1 is "42". With selection "title=?" and args {"x"},
			// the call deletes where _id=? AND (title=?) with {"42","x"}.
			String id = uri.getPathSegments().get(1);

			count = db.delete("feed_info", "_id=?" +

			(!TextUtils.isEmpty(selection) ? " AND ("

			+ selection + ')' : ""), withIdArg(id, selectionArgs));

			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			// insert returns -1 on failure instead of throwing, so the id check turns that into an
			// SQLException.
			long _ID = db.insert("feed_info", null, values);

			if (_ID > 0) {
				Uri _uri = ContentUris.withAppendedId(uri, _ID);

				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}


			throw new SQLException("Failed to add a record into " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; it is opened, or created, on the first
		// getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,

			String[] selectionArgs, String sortOrder) {

		String id = null;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
			case 1: queryBuilder.setTables("feed_info");
				break;

			case 2:
				queryBuilder.setTables("feed_info");
				id = uri.getPathSegments().get(1);

				selection = "_id=?" +

				(!TextUtils.isEmpty(selection) ? " AND ("

				+ selection + ')' : "");
				selectionArgs = withIdArg(id, selectionArgs);

				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor cursor = queryBuilder.query(dbHelper.getWritableDatabase(),

		projection, selection, selectionArgs,

		null, null, sortOrder);

		// Ties the cursor to the queried URI, so notifyChange from the write methods marks it for
		// reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,

			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri))

		{
		case 1:

			count = db.update("feed_info", values, selection,
					selectionArgs);

			break;
		case 2:
			// Takes the id from the last path segment, while delete and query use segment 1; the
			// two agree for two-segment paths such as feed/42.
			String last = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection))

			{
				selection = "_id=?";
			} else

			{
				selection = "_id=? AND (" + selection + ')';
			}
			selectionArgs = withIdArg(last, selectionArgs);

			count = db.update("feed_info", values, selection,
					selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Returns a new array with the id first, so it binds to the leading _id=? placeholder. For
	 * example, ("7", {"a","b"}) gives {"7","a","b"}, and null arguments give {"7"}.
	 */
	private static String[] withIdArg(String id, String[] selectionArgs) {
		if (selectionArgs == null) {
			return new String[] { id };
		}
		String[] args = new String[selectionArgs.length + 1];
		args[0] = id;
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}

}

/*
 * Runs ContentResolver queries through AsyncQueryHandler and hands each finished cursor, with its
 * token and cookie, to one replaceable listener.
 */
package com.gn.codebase.data.query;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

public class QueryHandler extends AsyncQueryHandler
{
	
	public interface QueryListener
	{
		public void onQueryResult(int token, Object cookie, Cursor cursor);
		
	}
	
	// Held strongly: callers pass anonymous listeners that nothing else keeps until the result.
	private QueryListener listener;
	
	public QueryHandler(Context ctx, QueryListener listener)
	{
		super(ctx.getContentResolver());
		setListener(listener);
	}
	
	public void setListener(QueryListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		// A listener takes over the cursor and must close it; when none is set, the cursor is
		// closed here.
		if (listener != null)
		{
			listener.onQueryResult(token, cookie, cursor);
		}
		else
		{
			// nobody is left to consume the result
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
}

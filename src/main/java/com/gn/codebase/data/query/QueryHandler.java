package com.gn.codebase.data.query;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

public class QueryHandler extends AsyncQueryHandler
{
	
	public interface QueryListener
	{
		public void onQueryResult(int token, Object cookie, Cursor cursor);
		
	}
	
	private WeakReference<QueryListener> listenerRef;
	
	public QueryHandler(Context ctx, QueryListener listener)
	{
		super(ctx.getContentResolver());
		setListener(listener);
	}
	
	public void setListener(QueryListener listener)
	{
		this.listenerRef = new WeakReference<QueryListener>(listener);
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		QueryListener listener = listenerRef.get();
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

/*
 * Runs content updates through AsyncQueryHandler, which does the work on a worker thread, and
 * hands each update's completion to one callback on the thread the handler was created on.
 */
package com.gn.codebase.droidnews.db;

import android.content.AsyncQueryHandler;
import android.content.Context;

public class UpdateHandler extends AsyncQueryHandler {

	/**
	 * Held strongly: callers pass anonymous callbacks that nothing else keeps until the update
	 * completes.
	 */
	private UpdateCallback listener;


	public interface UpdateCallback {
		public void onComplete(int token, Object cookie, int result);
	}

	public UpdateHandler(Context context, UpdateCallback listener) {
		super(context.getContentResolver());
		this.listener = listener;

	}

	/**
	 * Only update completions are forwarded. Query, insert and delete completions never reach the
	 * callback.
	 */
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
		// A null callback is accepted; completions are then dropped.
		if (listener != null) {
			listener.onComplete(token, cookie, result);
		}
	}

}

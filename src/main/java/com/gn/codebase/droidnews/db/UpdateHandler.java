package com.gn.codebase.droidnews.db;

import android.content.AsyncQueryHandler;
import android.content.Context;

import java.lang.ref.WeakReference;

public class UpdateHandler extends AsyncQueryHandler {

	/**
	 * Held weakly so a pending update does not keep the listener alive. If it has been collected,
	 * the result is dropped.
	 */
	private WeakReference<UpdateCallback> listenerRef;


	public interface UpdateCallback {
		public void onComplete(int token, Object cookie, int result);
	}

	public UpdateHandler(Context context, UpdateCallback listener) {
		super(context.getContentResolver());
		listenerRef = new WeakReference<UpdateCallback>(listener);

	}

	/**
	 * Only update completions are forwarded. Query, insert and delete completions never reach the
	 * callback.
	 */
	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
		UpdateCallback listener = listenerRef.get();
		if (listener != null) {
			listener.onComplete(token, cookie, result);
		}
	}

}

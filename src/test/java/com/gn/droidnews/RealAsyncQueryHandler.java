package com.gn.droidnews;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Lets AsyncQueryHandler run as on a device, on its worker thread with the result posted back to
 * the caller's looper, in place of Robolectric's shadow, which answers inside the start call: a
 * fragment would get its result before its view is attached, which no device does.
 */
@Implements(AsyncQueryHandler.class)
public class RealAsyncQueryHandler {
}

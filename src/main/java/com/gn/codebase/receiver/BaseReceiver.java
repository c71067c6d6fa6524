package com.gn.codebase.receiver;

import android.content.BroadcastReceiver;

/**
 * Broadcast receiver base of the apps built on this code base.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
}

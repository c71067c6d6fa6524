/*
 * Reads and writes single values in the application's default SharedPreferences through the stored
 * Context. Every put opens its own editor and calls apply, which updates the in-memory values at
 * once and writes to disk in the background. A get right after a put therefore already returns the
 * new value. Each get returns defValue when the key is absent.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
  
  private Context context;
  
  public PrefsStore(Context context) {
    this.context = context;
  }
  
  public void putInt(String key, int value) {
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
    prefs.putInt(key, value);
    prefs.apply();
  }
  
  public void putLong(String key, long value) {
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
    prefs.putLong(key, value);
    prefs.apply();
  }
  
  public void putString(String key, String value) {
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
    prefs.putString(key, value);
    prefs.apply();
  }
  
  public void putBoolean(String key, boolean value) {
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
    prefs.putBoolean(key, value);
    prefs.apply();
  }
  
  /**
   * SharedPreferences throws ClassCastException when the key holds a value of another type, for
   * example a string read with getInt.
   */
  public int getInt(String key, int defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
  }
  
  public long getLong(String key, long defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
  }
  
  public String getString(String key, String defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
  }
  
  public boolean getBoolean(String key, boolean defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
  }
}

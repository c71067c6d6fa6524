/*
 * Process-wide registry of shared objects keyed by string. init must run before instance is used,
 * since instance is null until then. The constructor registers the message bus, the DbUris and a
 * PrefsStore; other objects, such as the HTTP_CLIENT image facade, are added with put. Calling
 * init again replaces every entry.
 */
package com.gn.codebase.util;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

public class ServiceLocator {
  
  public static ServiceLocator instance;
  
  private HashMap<String, Object> services = new HashMap<String, Object>();
  
  private ServiceLocator(Context context) {
    // ThreadEnforcer.ANY lets events be posted from any thread, not only the main one.
    services.put("MSG_BUS", new Bus(ThreadEnforcer.ANY));
    services.put("DB_URI", new DbUris());
    services.put("SHARED_PRE", new PrefsStore(context));
  }
  
  public static void init(Context context) {
    instance = new ServiceLocator(context);
  }
  
  public Bus getMessageBus() {
    return (Bus) services.get("MSG_BUS");
  }
  
  public Object get(String key) {
    return services.get(key);
  }
  
  public void put(String key, Object obj) {
    services.put(key,obj);
  }
  
  public DbUris getDbUri() {
    return (DbUris) services.get("DB_URI");
  }
  
  public PrefsStore getPrefs() {
    return (PrefsStore) services.get("SHARED_PRE");
  }
}

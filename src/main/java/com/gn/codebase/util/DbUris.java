/*
 * Named content Uri strings; a repeated name replaces its value, an unknown name gives null.
 */
package com.gn.codebase.util;

import java.util.HashMap;

/**
 * Content Uri strings by name.
 */
public class DbUris {
  
  private HashMap<String, String> uris = new HashMap<String, String>();
  
  public void put(String name, String uri) {
    uris.put(name, uri);
  }
  
  public String get(String name) {
    return uris.get(name);
  }
}

/*
 * Mutable box for one public int, so a value can be shared and updated by reference.
 */
package com.gn.codebase.droidnews.model;

public class IntHolder {
  public int value;
}

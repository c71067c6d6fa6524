/*
 * Holds two strings fixed at construction and exposes them read-only through getFirst and
 * getSecond.
 */
package com.gn.codebase.droidnews.model;

public class LabelValuePair {
  private String first;
  private String second;
  
  public LabelValuePair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  public String getSecond() {
    return second;
  }

  public String getFirst() {
    return first;
  }
}

/*
 * Two immutable strings; the feed detail screen posts this on the message bus with "favourite"
 * first and an image URL second.
 */
package com.gn.codebase.droidnews.model;

public class TitledPair {
  private String first;
  private String second;
  
  public TitledPair(String first, String second) {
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

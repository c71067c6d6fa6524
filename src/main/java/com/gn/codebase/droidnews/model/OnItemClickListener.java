/*
 * Callback for an item click, given the item's position and the clicked view.
 */
package com.gn.codebase.droidnews.model;

import android.view.View;

public interface OnItemClickListener {
  
  public void onItemClick(final int position, View view);
}

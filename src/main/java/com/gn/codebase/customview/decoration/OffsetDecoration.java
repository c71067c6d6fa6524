/*
 * Spaces the items of a two-column grid. Even positions take the full space on the left and half
 * on the right, and odd positions the reverse, so with space 16 the columns are 16 apart and 16
 * from the edges. Only positions 0 and 1 get top space, and every item gets bottom space.
 */
package com.gn.codebase.customview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OffsetDecoration extends RecyclerView.ItemDecoration {
  
  private int space;
  
  public OffsetDecoration(int space) {
    this.space = space;
  }
  
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int itemPosition = parent.getChildAdapterPosition(view);
    if (itemPosition == 0 || itemPosition == 1) {
      outRect.top = space;
    }
    outRect.left = itemPosition % 2 == 0 ? space : space / 2;
    outRect.right = itemPosition % 2 == 0 ? space / 2 : space;
    outRect.bottom = space;
  }
}

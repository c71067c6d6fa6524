/*
 * Draws a theme-supplied divider between RecyclerView items laid out in one direction. The
 * constructor reads the drawable from the theme's listDivider attribute and validates the
 * orientation. getItemOffsets then reserves a gap the size of the divider's intrinsic thickness
 * after every item. onDraw paints the divider into that gap through drawVertical or
 * drawHorizontal, chosen by the same orientation value so the drawn and reserved space line up.
 */
package com.gn.codebase.customview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
  
  private static final int[] ATTRS = new int[]{
    android.R.attr.listDivider
  };
  
  private Drawable divider;
  
  private int orientation;
  
  private int dividerSize;
  
  public DividerDecoration(Context context, int orientation) {
    final TypedArray attributes = context.obtainStyledAttributes(ATTRS);
    divider = attributes.getDrawable(0);
    // TypedArray instances are pooled, so the array is recycled once the drawable has been read.
    attributes.recycle();
    setOrientation(orientation);
    dividerSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
  }
  
  public void setOrientation(int orientation) {
    // Only the two LinearLayoutManager constants are kept, so elsewhere any value other than
    // VERTICAL can be treated as HORIZONTAL.
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }
  
  public void drawVertical(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();
    
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
        child.getLayoutParams();
      // The divider follows the child's bottom margin and current translation, so it moves with
      // items that are animating; for example, bottom 200, margin 8, translationY 0 and a 2px
      // divider give bounds from 208 to 210.
      final int top = child.getBottom() + params.bottomMargin +
        Math.round(ViewCompat.getTranslationY(child));
      final int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
  
  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int top = parent.getPaddingTop();
    final int bottom = parent.getHeight() - parent.getPaddingBottom();
    
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
        child.getLayoutParams();
      // Same placement rule as drawVertical, along the x axis: the right edge plus the right
      // margin plus the rounded translationX.
      final int left = child.getRight() + params.rightMargin +
        Math.round(ViewCompat.getTranslationX(child));
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
  
  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      // Every item, the last included, gets the gap below it in vertical mode or to its right in
      // horizontal mode.
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }
  
  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }
  
}

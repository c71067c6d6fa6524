/*
 * Fades a view in from fully transparent to opaque over 300 ms using the compat property animator.
 */
package com.gn.codebase.util;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

public class ViewFader {
  
  public static void fadeIn(final View view) {
    // Alpha is reset first so the fade always starts from 0, even for a view that is already
    // visible.
    ViewCompat.setAlpha(view, 0f);
    final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
    animator.setDuration(300).alpha(1).setListener(new ViewPropertyAnimatorListener() {
      
      @Override
      public void onAnimationStart(View view) {
        
      }
      
      @Override
      public void onAnimationEnd(View view) {
        // The animator belongs to the view and keeps its listener, so the listener is cleared here
        // to stop it firing on later animations of the same view.
        animator.setListener(null);
        ViewCompat.setAlpha(view, 1f);
      }
      
      @Override
      public void onAnimationCancel(View view) {
        
      }
    }).start();
  }
}

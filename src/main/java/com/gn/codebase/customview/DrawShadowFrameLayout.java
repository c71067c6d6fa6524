/*
 * Paints a top-edge gradient over the children with an opacity of shadowAlpha, from 0 to 1.
 * setShadowVisible sets that value at once or animates it, and every change invalidates so draw
 * repaints with the new alpha.
 */
package com.gn.codebase.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a shadow along its top edge, over its children, while shown.
 */
public class DrawShadowFrameLayout extends FrameLayout {
    private static final int SHADOW_HEIGHT_DP = 4;

    /**
     * Fades top to bottom from a translucent dark colour to fully transparent.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { 0x40000000, 0x00000000 });
    private final int shadowHeight;
    private float shadowAlpha;

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Truncated to whole pixels: density 2.0 gives 8 px, density 1.5 gives 6 px.
        shadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // Makes the framework call draw for this layout, which paints the shadow.
        setWillNotDraw(false);
    }

    public void setShadowVisible(boolean shown, boolean animate) {
        float target = shown ? 1f : 0f;
        if (!animate) {
            shadowAlpha = target;
            invalidate();
            return;
        }
        // Starts from the current alpha, so a reversal mid-animation continues from where the
        // shadow stands.
        ValueAnimator animator = ValueAnimator.ofFloat(shadowAlpha, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shadowAlpha = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow is painted after super so it lies over the children; at alpha 0 nothing is
        // painted.
        super.draw(canvas);
        if (shadowAlpha > 0f) {
            shadow.setBounds(0, 0, getWidth(), shadowHeight);
            // Alpha 0.5 gives (int) 127.5 = 127.
            shadow.setAlpha((int) (255 * shadowAlpha));
            shadow.draw(canvas);
        }
    }
}

/*
 * Returns the display size in pixels, preferring the raw or real size over the app window area
 * where the platform offers it. Width, height and half-width helpers are built on getScreenSize.
 */
package com.gn.codebase.util2;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.gn.codebase.R;

import java.lang.reflect.Method;

public class ScreenSizeUtil {
    private static final int[] ACTION_BAR_SIZE_ATTR = new int[] {
            R.attr.actionBarSize };

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Below API 17, getRealSize does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Raw size is only reachable through hidden methods before API 17.
            try {
                // These are hidden Display methods, looked up by name through reflection.
                Method getRawH = Display.class.getMethod("getRawHeight");
                Method getRawW = Display.class.getMethod("getRawWidth");

                int width  = (Integer) getRawW.invoke(display);
                int height = (Integer) getRawH.invoke(display);

                return new Point(width, height);
            } catch (Exception ex) {
                Point point = new Point();
                point.set(display.getWidth(), display.getHeight());
                return point;
            }
        } else {
            Point point = new Point();
            // From API 17, getRealSize fills the point with the full display size.
            display.getRealSize(point);
            return point;
        }
    }

    public static int getScreenWidth(Context context) {
        // Each helper calls getScreenSize again, so every call queries the display afresh.
        return ScreenSizeUtil.getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return ScreenSizeUtil.getScreenSize(context).y;
    }

    public static int getHalfScreenWidth(Context context) {
        // Integer division rounds down. A width of 1081 gives 540.
        return ScreenSizeUtil.getScreenWidth(context) / 2;
    }
}

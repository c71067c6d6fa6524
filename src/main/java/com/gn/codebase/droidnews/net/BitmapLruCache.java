package com.gn.codebase.droidnews.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.gn.codebase.util2.ScreenSizeUtil;

/**
 * Entry sizes are in bytes, so maxSize is a byte budget. Every key must be a String, or sizeOf
 * throws ClassCastException.
 */
public class BitmapLruCache extends LruCache<Object, Object> implements ImageLoader.ImageCache {
    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *                the maximum number of entries in the cache. For all other caches,
     *                this is the maximum sum of the sizes of the entries in this cache.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * 16 bytes per screen pixel, room for four full-screen bitmaps at 4 bytes per pixel. A
     * 1080x1920 screen gives 33,177,600.
     */
    public static int calculateCacheSize(Context ctx) {
        final Point size = ScreenSizeUtil.getScreenSize(ctx);
        return 4 * 4 * size.x * size.y;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    protected int bitmapSize(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String)key, (Bitmap)value);
    }

}

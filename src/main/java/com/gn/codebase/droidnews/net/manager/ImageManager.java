/*
 * Owns the Volley request queue and thumbnail image loader used for all network and image work.
 * The queue pairs a disk cache in the app cache directory with a network layer that sends requests
 * through OkHttp. It is started at construction, so requests added later are dispatched. The image
 * loader keeps decoded bitmaps in an in-memory LRU cache and is given target sizes through static
 * fields on ThumbnailImageLoader.
 */
package com.gn.codebase.droidnews.net.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gn.codebase.droidnews.net.BitmapLruCache;
import com.gn.codebase.droidnews.net.ThumbnailImageLoader;
import com.gn.codebase.util2.ScreenSizeUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class ImageManager {
    public static float thumbnailHeightRatio = 0.75f;
    private final RequestQueue requestQueue;
    private final ThumbnailImageLoader imageLoader;

    /**
     * Field initialisers run before the constructor body, so the network exists when the queue is
     * built from it.
     */
    private final OkHttpStack stack = new OkHttpStack();
    private final com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(stack);


    public ImageManager(Context context) {
        // 8 MB disk cache
        requestQueue = new RequestQueue(new com.android.volley.toolbox.DiskBasedCache(context.getCacheDir(),
                8388608), network);

        requestQueue.start();

        imageLoader = new ThumbnailImageLoader(requestQueue, new BitmapLruCache(BitmapLruCache.calculateCacheSize(context)));
        // These statics are shared by every loader, so the most recently constructed manager sets
        // the size; for a half width of 540 px, the height is (int)(540 × 0.75) = 405.
        ThumbnailImageLoader.targetWidth = ScreenSizeUtil.getHalfScreenWidth(context);
        ThumbnailImageLoader.targetHeight = (int)(ThumbnailImageLoader.targetWidth*ImageManager.thumbnailHeightRatio);
    }

    public Bitmap getBitmap(String url) {

        return imageLoader.getBitmap(url);
    }

    public ImageLoader.ImageContainer load(ImageView targetView, String url, int defaultImageRef, int errorImageRef) {
        return imageLoader.get(url, ThumbnailImageLoader.createCropListener(targetView, defaultImageRef, errorImageRef));

    }

    public void clear() {
        imageLoader.clearCache();
    }

    public void addRequest(Request request) {
        requestQueue.add(request);
    }

    public void cancelAll(Object requestTag) {

        requestQueue.cancelAll(requestTag);
    }

    public ImageLoader.ImageContainer loadThumbnail(ImageView view, String url, int defaultImageRef, int errorImageRef) {

        return imageLoader.get(url, ThumbnailImageLoader.createBlurListener(view, defaultImageRef, errorImageRef));
    }

    /**
     * Inner Volley stack that opens each connection through OkHttp with 3-second connect and read
     * timeouts and no retry on connection failure.
     */
    public class OkHttpStack extends com.android.volley.toolbox.HurlStack {
        private final OkHttpClient client;

        /**
         * Create a OkHttpStack with default OkHttpClient.
         */
        public OkHttpStack() {
            this(new OkHttpClient());
        }

        /**
         * Create a OkHttpStack with a custom OkHttpClient
         */
        public OkHttpStack(OkHttpClient client) {
            if (client == null) {
                throw new NullPointerException("Client must not be null.");
            }
            this.client = client;
            this.client.setConnectTimeout(3, TimeUnit.SECONDS);
            this.client.setReadTimeout(3, TimeUnit.SECONDS);
            this.client.setRetryOnConnectionFailure(false);
        }

        @Override protected HttpURLConnection createConnection(URL url) {
            // A new OkUrlFactory wraps the one shared client for each connection.
            return new OkUrlFactory(client).open(url);
        }
    }
}

/*
 * Gives callers one entry point to the ImageManager for image loading, cache clearing and the
 * article and feed network requests. The fetch methods wrap a callback in Volley listeners, tag
 * the request and hand it to the manager's queue. The returned tag is what cancel later takes to
 * drop every request carrying it.
 */
package com.gn.codebase.droidnews.net.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.net.ArticleDetailCallback;
import com.gn.codebase.droidnews.net.ArticleDetailRequest;
import com.gn.codebase.droidnews.net.FeedListCallback;
import com.gn.codebase.droidnews.net.FeedListRequest;

import java.util.HashMap;
import java.util.List;

public class ImageFacade {
    /**
     * All work is delegated to this manager; the facade keeps no other state.
     */
    ImageManager manager;

    public ImageFacade(ImageManager manager) {
        this.manager = manager;
    }

    public Bitmap getBitmap(String url) {

        return manager.getBitmap(url);
    }

    public ImageLoader.ImageContainer load(ImageView targetView, String url, int defaultImageRef, int errorImageRef) {
        return manager.load(targetView, url, defaultImageRef, errorImageRef);

    }

    /**
     * Cancels every queued request tagged with requestTag and always returns null.
     */
    public Object cancel(Object requestTag) {

        manager.cancelAll(requestTag);
        return null;
    }

    public Object fetchMap(Object requestTag, final String url, final ArticleDetailCallback callback) {
        ArticleDetailRequest req = new ArticleDetailRequest(Request.Method.GET, url, new Response.Listener<HashMap<String, String>>() {
            @Override
            public void onResponse(HashMap<String, String> stringStringHashMap) {
                callback.onResponse(stringStringHashMap);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The status code stays -1 and the body stays empty when the error carries no
                // network response, as with a timeout or no connection.
                int code = -1;
                if( error != null && error.networkResponse != null )
                {
                    code = error.networkResponse.statusCode;
                }
                String response = "";
                if( error != null && error.networkResponse != null && error.networkResponse.data != null )
                {
                    // Decodes the error body with the platform default charset.
                    response = new String(error.networkResponse.data);
                }

                callback.onError(code, error.getMessage(), response);
            }
        });

                // Volley's standard timeout and retry count apply to this request.
                req.setRetryPolicy(new DefaultRetryPolicy());
        req.setTag(requestTag);
        manager.addRequest(req);
        // Returning the tag lets the caller cancel this request later through cancel.
        return requestTag;
    }

    public Object fetchFeed(Object requestTag, String url, final FeedListCallback callback) {
        FeedListRequest feedListRequest = new FeedListRequest(Request.Method.GET, url, new Response.Listener<List<FeedItem>>() {
            @Override
            public void onResponse(List<FeedItem> feedItems) {
                callback.onResponse(feedItems);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same error mapping as fetchMap: -1 and an empty body when no network
                // response is present.
                int code = -1;
                if( error != null && error.networkResponse != null )
                {
                    code = error.networkResponse.statusCode;
                }
                String response = "";
                if( error != null && error.networkResponse != null && error.networkResponse.data != null )
                {
                    response = new String(error.networkResponse.data);
                }

                callback.onError(code, error.getMessage(), response);
            }
        });
        // Request setup mirrors fetchMap, so both kinds can be cancelled by the same tag.
        feedListRequest.setRetryPolicy(new DefaultRetryPolicy());
        feedListRequest.setTag(requestTag);
        manager.addRequest(feedListRequest);
        return requestTag;
    }

    public void clear() {
        manager.clear();
    }

    /**
     * Unlike load, which uses the crop listener, this uses the blur listener from
     * ThumbnailImageLoader.
     */
    public ImageLoader.ImageContainer loadThumbnail(ImageView view, String url, int defaultImageRef, int errorImageRef) {
        return manager.loadThumbnail(view, url, defaultImageRef, errorImageRef);
    }
}

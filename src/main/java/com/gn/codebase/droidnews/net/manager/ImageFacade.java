package com.gn.codebase.droidnews.net.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.a.g;
import com.a.a.d;
import com.a.a.n;
import com.a.a.s;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.net.ArticleDetailCallback;
import com.gn.codebase.droidnews.net.ArticleDetailRequest;
import com.gn.codebase.droidnews.net.FeedListCallback;
import com.gn.codebase.droidnews.net.FeedListRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Thin front over ImageManager. Every method delegates, and the two fetch methods wrap the
 * callbacks into request objects.
 */
public class ImageFacade {
    ImageManager manager;

    public ImageFacade(ImageManager manager) {
        this.manager = manager;
    }

    public Bitmap getBitmap(String url) {

        return manager.getBitmap(url);
    }

    public g.c load(ImageView targetView, String url, int width, int height) {
        return manager.load(targetView, url, width, height);

    }

    /**
     * Always returns null, whatever the tag. Pass the same tag object that was given to fetchMap
     * or fetchFeed.
     */
    public Object cancel(Object requestTag) {

        manager.cancelAll(requestTag);
        return null;
    }

    /**
     * Returns the tag it was given so the caller can later hand it to cancel. The error mapping
     * here matches fetchFeed, so keep both in step.
     */
    public Object fetchMap(Object requestTag, final String url, final ArticleDetailCallback callback) {
        ArticleDetailRequest req = new ArticleDetailRequest(0, url, new n.b<HashMap<String, String>>() {
            @Override
            public void a(HashMap<String, String> stringStringHashMap) {
                callback.onResponse(stringStringHashMap);
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                // -1 means no status code and is used when the error or its a field is null.
                int code = -1;
                if( error != null && error.a != null )
                {
                    code = error.a.a;
                }
                // Stays empty when there is no body. The bytes become text with the platform
                // default charset.
                String response = "";
                if( error != null && error.a != null && error.a.b != null )
                {
                    response = new String(error.a.b);
                }

                callback.onError(code, error.getMessage(), response);
            }
        });

                req.a(new d());
        req.a(requestTag);
        manager.addRequest(req);
        return requestTag;
    }

    public Object fetchFeed(Object requestTag, String url, final FeedListCallback callback) {
        FeedListRequest feedListRequest = new FeedListRequest(0, url, new n.b<List<FeedItem>>() {
            @Override
            public void a(List<FeedItem> feedItems) {
                callback.onResponse(feedItems);
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                int code = -1;
                if( error != null && error.a != null )
                {
                    code = error.a.a;
                }
                String response = "";
                if( error != null && error.a != null && error.a.b != null )
                {
                    response = new String(error.a.b);
                }

                callback.onError(code, error.getMessage(), response);
            }
        });
        feedListRequest.a(new d());
        feedListRequest.a(requestTag);
        manager.addRequest(feedListRequest);
        return requestTag;
    }

    public void clear() {
        manager.clear();
    }

    /**
     * Same as load, except the listener comes from createBlurListener instead of
     * createCropListener.
     */
    public g.c loadThumbnail(ImageView view, String url, int width, int height) {
        return manager.loadThumbnail(view, url, width, height);
    }
}

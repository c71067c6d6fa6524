package com.gn.codebase.droidnews.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.feed.RssFeed;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FeedListRequest extends Request {
    private final Response.Listener<List<FeedItem>> listener;
    private String url;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the feed at
     * @param listener      Listener to receive the parsed feed items
     * @param errorListener Error listener
     */
    public FeedListRequest(int method, String url, Response.Listener<List<FeedItem>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.listener = listener;
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    protected Response<List<FeedItem>> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the JVM does not support the named charset, the body is decoded with the platform
            // default charset instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        // The request URL is passed along with the body so RssFeed knows which feed produced these
        // items.
        RssFeed rssFeed = new RssFeed(parsed, url);

        return Response.success(rssFeed.fetchArticles(), HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Hands the parsed items to the listener given at construction.
     */
    protected void deliverResult(List<FeedItem> response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResult((List<FeedItem>) response);
    }
}

package com.gn.codebase.droidnews.net;

import com.a.a.a.d;
import com.a.a.i;
import com.a.a.l;
import com.a.a.n;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.feed.RssFeed;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FeedListRequest extends l {
    private final n.b<List<FeedItem>> listener;
    private String url;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the feed at
     * @param listener      Listener to receive the parsed feed items
     * @param errorListener Error listener
     */
    public FeedListRequest(int method, String url, n.b<List<FeedItem>> listener, n.a errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.listener = listener;
        this.a(new com.a.a.d());
    }

    @Override
    protected n<List<FeedItem>> a(i response) {
        String parsed;
        try {
            // If the JVM does not support the named charset, the body is decoded with the platform
            // default charset instead.
            parsed = new String(response.b, d.a(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }

        // The request URL is passed along with the body so RssFeed knows which feed produced these
        // items.
        RssFeed rssFeed = new RssFeed(parsed, url);

        return n.a(rssFeed.fetchArticles(), d.a(response));
    }

    /**
     * Hands the parsed items to the listener given at construction.
     */
    protected void deliverResult(List<FeedItem> response) {
        listener.a(response);
    }

    @Override
    protected void b(Object response) {
        deliverResult((List<FeedItem>) response);
    }
}

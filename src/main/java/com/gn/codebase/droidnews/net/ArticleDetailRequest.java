/*
 * Volley request that downloads a page and turns it into an article map. Volley calls
 * parseNetworkResponse on a worker thread, which decodes the body, picks an extractor from
 * SourceFactory by the request URL, and wraps the extractor's fetchArticle map with cache headers
 * taken from the response. Volley then passes that result to deliverResponse, which hands it to
 * the listener given at construction.
 */
package com.gn.codebase.droidnews.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.gn.codebase.droidnews.feed.FeedSource;
import com.gn.codebase.droidnews.feed.SourceFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ArticleDetailRequest extends Request {
    private final Response.Listener<HashMap<String, String>> listener;
    private String url;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the article at
     * @param listener      Listener to receive the parsed article
     * @param errorListener Error listener
     */
    public ArticleDetailRequest(int method, String url, Response.Listener<HashMap<String, String>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.listener = listener;
        // DefaultRetryPolicy applies Volley's standard timeout and retry count.
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    protected Response<HashMap<String, String>> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the Content-Type header, and falls back to the platform
            // default if that name is unsupported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        FeedSource source = null;

        // Route URL to correct extractor class
        if (!url.contains("http://www.gsmarena.com")) {
            if (url.contains("http://feedproxy.google.com/")) {
                source = SourceFactory.INSTANCE.createPageContentSource(parsed, url);
            } else if (url.contains("http://www.phonearena.com/reviews/")) {
                source = SourceFactory.INSTANCE.createFeedSource(parsed, url);
            } else if (url.contains("http://www.phonearena.com/phones/")) {
                source = SourceFactory.INSTANCE.createSpecsSource(parsed, url);
            } else if (url.contains("http://www.cnet.com")) {
                source = SourceFactory.INSTANCE.createArticleSource(parsed, url);
            } else {
                source = SourceFactory.INSTANCE.createReviewSource(parsed, url);
            }
        } else {
            source = SourceFactory.INSTANCE.createReviewSource(parsed, url);
        }

        return Response.success(source.fetchArticle(), HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverResult(HashMap<String, String> response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The class extends the raw Request type, so the result arrives as Object and is cast back
        // to the map that parseNetworkResponse built.
        deliverResult((HashMap<String, String>) response);
    }
}

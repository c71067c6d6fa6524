/*
 * Single-instance factory mapping each page kind to its FeedSource parser; every method passes its
 * first argument on as the HTML to parse and its second as the article URL.
 */
package com.gn.codebase.droidnews.feed;

public enum SourceFactory {
    INSTANCE;
    public FeedSource createReviewSource(String pageUrl, String url) {
        return new ReviewSource(pageUrl, url);
    }
    public FeedSource createPageContentSource(String pageUrl, String url) {
        return new PageContentSource(pageUrl, url);
    }
    /**
     * Returns the same parser type as createReviewSource.
     */
    public FeedSource createFeedSource(String pageUrl, String url) {
        return new ReviewSource(pageUrl, url);
    }

    public FeedSource createSpecsSource(String pageUrl, String url) {
        return new SpecsSource(pageUrl, url);
    }
    public FeedSource createArticleSource(String pageUrl, String url) {
        return new CnetArticleSource(pageUrl, url);
    }
}

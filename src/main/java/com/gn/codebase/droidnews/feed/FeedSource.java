/*
 * Common type for page parsers that turn stored HTML into an article map.
 */
package com.gn.codebase.droidnews.feed;

import java.util.HashMap;

public abstract class FeedSource {
    public abstract HashMap<String, String> fetchArticle();
}

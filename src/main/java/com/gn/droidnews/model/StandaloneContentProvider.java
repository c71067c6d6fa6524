package com.gn.droidnews.model;

import com.gn.codebase.droidnews.db.FeedProvider;

/**
 * Standalone content provider for the feed information of the news app,
 * extends from {@link FeedProvider}.
 */
public class StandaloneContentProvider extends FeedProvider
{
    /**
     * Registers the feed_info Uris of this provider's authority.
     */
    @Override
    public boolean onCreate()
    {
        super.onCreate();
        final String AUTHORITY = "com.gn.droidnews.standalone.provider";

        // Code 1 is the whole table, code 2 one row addressed by a numeric id. AUTHORITY must
        // match NewsApplication's CONTENT_URI_KEY_FEED.
        uriMatcher.addURI(AUTHORITY, "feed_info", 1);
        uriMatcher.addURI(AUTHORITY, "feed_info/#", 2);

        return true;
    }


}

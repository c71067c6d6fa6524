package com.gn.codebase.droidnews.net;

import com.gn.codebase.droidnews.db.FeedItem;

import java.util.List;

/**
 * Receives either the failing response code, message and body, or the parsed feed items.
 */
public interface FeedListCallback
{
    void onError(int responseCode, String message, String response);
    void onResponse(List<FeedItem> feedItems);
}

package com.gn.codebase.droidnews.net;

import java.util.HashMap;

/**
 * Receives either the failing response code, URL and message, or the parsed article.
 */
public interface ArticleDetailCallback
{
    void onError(int responseCode, String url, String error);
    void onResponse(HashMap<String, String> article);
}

package com.gn.codebase.droidnews.net;

import java.util.HashMap;

/**
 * Receives either the failing response code, message and body, or the parsed article.
 */
public interface ArticleDetailCallback
{
    void onError(int responseCode, String message, String response);
    void onResponse(HashMap<String, String> article);
}

/*
 * Holds the feed URLs and the tab titles, plus a map from each URL to its title.
 */
package com.gn.codebase.droidnews.feed;

import java.util.HashMap;

public class FeedConfig {
    public static final String[] urls = {"http://www.gsmarena.com/rss-news-reviews.php3",
            "http://feeds.feedburner.com/phonearena/ySoL?format=xml",
            "http://www.phonearena.com/rss/rss_reviews.php",
            "http://www.phonearena.com/rss/rss_phones.php",
            "http://www.cnet.com/rss/android-update/",
            "http://www.cnet.com/rss/iphone-update/",
            "http://www.cnet.com/rss/gaming/"
    };

    /**
     * Parallel to urls by index; the extra last entry is keyed in the map by the literal favourite
     * instead of a URL.
     */
    public static final String[] titles = {"News", "Latest", "Review", "Phone Spec", "Android", "iPhone", "Gaming", "Favourite"};

    /**
     * Static fields initialise in textual order, so this map must stay below both arrays or it
     * reads them as null.
     */
    public static final HashMap<String, String> titleByUrl = new HashMap<String, String>() {
        {
            put(urls[0], titles[0]);
            put(urls[1], titles[1]);
            put(urls[2], titles[2]);
            put(urls[3], titles[3]);
            put(urls[4], titles[4]);
            put(urls[5], titles[5]);
            put(urls[6], titles[6]);
            put("favourite", titles[7]);
        }
    };
}

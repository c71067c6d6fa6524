package com.gn.codebase.droidnews.db;

/**
 * Pairs a feed name and URL with one item. All three stay null until their setters run, and
 * nothing checks them.
 */
public class FeedEntry {

    private String name;
    private String url;
    private FeedItem item;

    public String getName() {
        return name;
    }


    /**
     * @param item the item to set
     */
    public void setItem(FeedItem item) {
        this.item = item;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the item
     */
    public FeedItem getItem() {
        return item;
    }
}

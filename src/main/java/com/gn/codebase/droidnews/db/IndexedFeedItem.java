/*
 * Adds an int position to a feed item; it reads 0 until setIndex is called.
 */
package com.gn.codebase.droidnews.db;

public class IndexedFeedItem extends FeedItem {
    private int index;

    public IndexedFeedItem(String group)
    {
        super(group);
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return this.index;
    }
}

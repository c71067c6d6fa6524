package com.gn.codebase.droidnews.db;

/**
 * Plain holder for one feed article. Every field except feedGroup stays null until set, timestamp
 * defaults to 0 and favourite defaults to false.
 */
public class FeedItem {
    private String title;
    private long timestamp;
    private String category;
    private String link;
    private String author;
    private String description;
    private String guid;
    private String image;
    private String feedGroup;
    private boolean favourite;
    /**
     * The group is fixed at construction and has no setter, so an item cannot move to another
     * group.
     */
    public FeedItem(String group)
    {
        this.feedGroup = group;
    }

    public String getTitle() {
        return title;
    }
    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getDescription() {
        return description;
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }
    /**
     * @param image the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }
    public long getTimestamp() {
        return timestamp;
    }
    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }
    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }
    /**
     * @return the favourite
     */
    public boolean isFavourite() {
        return favourite;
    }
    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }
    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    public String getFeedGroup() {
        return feedGroup;
    }



}

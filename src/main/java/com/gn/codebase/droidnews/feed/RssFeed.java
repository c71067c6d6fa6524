package com.gn.codebase.droidnews.feed;

import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.util2.HttpDateParser;

import org.a.a_2;
import org.a.b.f;
import org.a.d.c;
import org.jsoup.nodes.e;
import org.jsoup.nodes.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds FeedItems from one feed's text. cacheKey is both the preference key for the last seen
 * timestamp and the key each FeedItem is created with.
 */
public class RssFeed {
    private String feedXml;
    private String cacheKey;

    public RssFeed(String feedXml, String cacheKey) {
        this.feedXml = feedXml;
        this.cacheKey = cacheKey;
    }

    /**
     * Returns null, not an empty list, when the feed is not newer than the stored timestamp. A
     * feed with no items returns an empty list. The stored value defaults to 0, so on the first
     * fetch any positive date passes.
     */
    public List<FeedItem> fetchArticles() {
        e doc = a_2.a(feedXml, "", f.b());
        doc.e().a(false);
        c lastBuilds = doc.d("lastBuildDate");
        boolean fetchNew = false;
        long timestamp = 0;
        // nothing to do when the feed is not newer than the stored timestamp
        if (lastBuilds.size() > 0) {
            timestamp = HttpDateParser.parseHttpDate(lastBuilds.get(0).t());
            if (timestamp <= ServiceLocator.getPrefs().getLong(cacheKey, 0L))
                return null;
            // Saved before any item is read, so the next call sees this build date even if the
            // loop below fails.
            ServiceLocator.getPrefs().putLong(cacheKey, timestamp);
            fetchNew = true;
        }
        List<FeedItem> result = new ArrayList<FeedItem>();
        c list = doc.b("item");
        for (int i = 0; i < list.size(); i++) {
            g element = list.get(i);
            // pubDate, title, description and link are each read with get(0) and no size check.
            timestamp = HttpDateParser.parseHttpDate(element.d("pubDate").get(0).t());
            // without lastBuildDate, the first item's date decides whether the feed changed
            if (!fetchNew && i == 0) {
                if (timestamp <= ServiceLocator.getPrefs().getLong(cacheKey, 0L))
                    return null;
                ServiceLocator.getPrefs().putLong(cacheKey, timestamp);
            }
            FeedItem item = new FeedItem(cacheKey);
            item.setTimestamp(timestamp);
            String title = element.b("title").get(0).t();
            item.setTitle(a_2.a(title).t());
            c thumbnailc = element.d("media:thumbnail");
            // A media:thumbnail url, when present, takes priority over an img in the description.
            if (thumbnailc != null && thumbnailc.size() > 0)
                item.setLink(thumbnailc.d().h("url"));
            String desc = element.d("description").get(0)
                    .t();
            // With a thumbnail, the description is reduced to its text. Without one, it stays as
            // given unless an img with a src is found.
            if (item.getLink() == null) {
                e descDoc = a_2.a(desc);
                c firsthit = descDoc.b("img");
                if (firsthit != null && !firsthit.isEmpty()) {
                    String pic = firsthit.d().h("src");
                    if (pic != null) {
                        if (pic.startsWith("//"))
                            pic = "http:" + pic;
                        item.setLink(pic);
                        e descDoc1 = a_2.a(desc);
                        c paragraph = descDoc1.b("p");

                        if (paragraph == null
                                || paragraph.size() == 0)
                            desc = descDoc1.t();
                        else
                            desc = paragraph.d().t();
                    }
                } else
                    desc = desc == null ? "" : desc;
            } else {
                e descDoc1 = a_2.a(desc);
                desc = descDoc1.t();
            }
            item.setDescription(desc);
            // The fields come from differently named elements: category gets the guid, author the
            // link, image the joined categories, and link the picture address.
            c guid = element.d("guid");
            if (guid != null && !guid.isEmpty())
                item.setCategory(guid.get(0).t());
            item.setAuthor(element.b("link").get(0).t());

            c categories = element
                    .d("category");
            String categoriesStr = "";
            for (g kind : categories) {

                e descDoc1 = a_2.a(kind.t());
                categoriesStr += descDoc1.t() + ", ";
            }
            // Example: categories "a" and "b" give "a, b, ", which trims to "a, b," with the last
            // comma kept. No categories gives "".
            item.setImage(categoriesStr.trim());

            result.add(item);
        }
        return result;
    }

}

/*
 * Turns RSS XML into FeedItem objects for one feed, skipping the work when the feed has not
 * changed since the last run. The feed's lastBuildDate, or failing that the first item's pubDate,
 * is compared with the timestamp stored in preferences under cacheKey. A value that is not newer
 * makes fetchArticles return null; a newer one is written back before items are built. Each item
 * gets its pubDate, plain-text title and description, an image URL and the joined categories.
 */
package com.gn.codebase.droidnews.feed;

import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.util2.HttpDateParser;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

public class RssFeed {
    private String feedXml;
    private String cacheKey;

    public RssFeed(String feedXml, String cacheKey) {
        this.feedXml = feedXml;
        this.cacheKey = cacheKey;
    }

    public List<FeedItem> fetchArticles() {
        // The XML parser keeps prefixed names such as media:thumbnail intact, so the tag lookup
        // below matches them by full name.
        Document doc = Jsoup.parse(feedXml, "", Parser.xmlParser());
        doc.outputSettings().prettyPrint(false);
        Elements lastBuilds = doc.getElementsByTag("lastBuildDate");
        boolean fetchNew = false;
        long timestamp = 0;
        // nothing to do when the feed is not newer than the stored timestamp
        if (lastBuilds.size() > 0) {
            timestamp = HttpDateParser.parseHttpDate(lastBuilds.get(0).text());
            if (timestamp <= ServiceLocator.instance.getPrefs().getLong(cacheKey, 0L))
                return null;
            ServiceLocator.instance.getPrefs().putLong(cacheKey, timestamp);
            fetchNew = true;
        }
        List<FeedItem> result = new ArrayList<FeedItem>();
        Elements list = doc.select("item");
        for (int i = 0; i < list.size(); i++) {
            Element element = list.get(i);
            // Each item must have pubDate, title, description and link children, because get(0)
            // throws when the list is empty.
            timestamp = HttpDateParser.parseHttpDate(element.getElementsByTag("pubDate").get(0).text());
            // without lastBuildDate, the first item's date decides whether the feed changed
            if (!fetchNew && i == 0) {
                if (timestamp <= ServiceLocator.instance.getPrefs().getLong(cacheKey, 0L))
                    return null;
                ServiceLocator.instance.getPrefs().putLong(cacheKey, timestamp);
            }
            // Fields are filled by this mapping: the image URL goes through setLink, the guid
            // through setCategory, the link text through setAuthor and the joined categories
            // through setImage. Readers of FeedItem must use the same mapping.
            FeedItem item = new FeedItem(cacheKey);
            item.setTimestamp(timestamp);
            String title = element.select("title").get(0).text();
            // Re-parsing as HTML strips markup and decodes entities left in the title text.
            item.setTitle(Jsoup.parse(title).text());
            Elements thumbnails = element.getElementsByTag("media:thumbnail");
            if (thumbnails != null && thumbnails.size() > 0)
                item.setLink(thumbnails.first().attr("url"));
            String desc = element.getElementsByTag("description").get(0)
                    .text();
            if (item.getLink() == null) {
                Document descDoc = Jsoup.parse(desc);
                Elements firsthit = descDoc.select("img");
                if (firsthit != null && !firsthit.isEmpty()) {
                    String pic = firsthit.first().attr("src");
                    if (pic != null) {
                        if (pic.startsWith("//"))
                            pic = "http:" + pic;
                        item.setLink(pic);
                        Document descDoc1 = Jsoup.parse(desc);
                        Elements paragraph = descDoc1.select("p");

                        // With an image found, the description is reduced to the first paragraph's
                        // text, or to all its text when there are no paragraphs.
                        if (paragraph == null
                                || paragraph.size() == 0)
                            desc = descDoc1.text();
                        else
                            desc = paragraph.first().text();
                    }
                } else
                    desc = desc == null ? "" : desc;
            } else {
                Document descDoc1 = Jsoup.parse(desc);
                desc = descDoc1.text();
            }
            item.setDescription(desc);
            Elements guid = element.getElementsByTag("guid");
            if (guid != null && !guid.isEmpty())
                item.setCategory(guid.get(0).text());
            item.setAuthor(element.select("link").get(0).text());

            Elements categories = element
                    .getElementsByTag("category");
            String categoriesStr = "";
            for (Element kind : categories) {

                Document descDoc1 = Jsoup.parse(kind.text());
                categoriesStr += descDoc1.text() + ", ";
            }
            // Trim removes only the final space, so categories Phones and Apple give "Phones,
            // Apple," with the comma left at the end.
            item.setImage(categoriesStr.trim());

            result.add(item);
        }
        return result;
    }

}

/*
 * Extracts a title, body HTML and lead image URL from a stored article page and returns them with
 * the page URL in a map keyed image, title, content and url. Anchors are stripped first. The body
 * comes from the first article element, narrowed to its main-body class when present, and the
 * image is the first img in that body.
 */
package com.gn.codebase.droidnews.feed;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.jsoup.nodes.Document;

import java.util.HashMap;

public class CnetArticleSource extends FeedSource {
    private String html;
    private String url;

    public CnetArticleSource(String html, String url) {
        this.html = html;
        this.url = url;
    }

    @Override
    public HashMap<String, String> fetchArticle() {
        Document doc = Jsoup.parse(html, "http://www.cnet.com", Parser.xmlParser());
        doc.outputSettings().prettyPrint(false);
        // Removes each anchor together with its inner text, so linked words are missing from the
        // extracted content.
        doc.select("a").remove();

        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        // Requires an h1: first() gives null when there is none, and text() then throws.
        String title = doc.getElementsByTag("h1").first().text().trim();
        Elements firsthit = doc.select("article");
        if (firsthit == null || firsthit.isEmpty()) {
            result.put("image", "");
        } else {
            content = firsthit.first().html();
            // narrow down to the main body when the article has one
            firsthit = Jsoup.parse(content).getElementsByClass("article-main-body");
            if (firsthit != null && firsthit.size() > 0)
                content = firsthit.first().html();
            firsthit = Jsoup.parse(content).select("img");
            if (firsthit != null && firsthit.size() > 0) {
                String imageUrl = firsthit.first().absUrl("src");
                if (imageUrl != null) {
                    result.put("image", imageUrl);
                }
            } else {
                result.put("image", "");
            }
        }
        result.put("title", title);
        result.put("content", content);
        result.put("url", url);
        return result;
    }
}

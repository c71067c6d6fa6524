/*
 * Builds the article map for a review page. The title comes from the first h1, and the content
 * from the review-body element or else the blog-entry element, cleaned through the relaxed
 * safelist. The image is the first img in that cleaned content. Unlike the other page sources,
 * anchors are kept.
 */
package com.gn.codebase.droidnews.feed;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.HashMap;

public class ReviewSource extends FeedSource {
    private String html;
    private String url;

    public ReviewSource(String html, String url) {
        this.html = html;
        this.url = url;
    }

    @Override
    public HashMap<String, String> fetchArticle() {
        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);

        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        // Needs an h1, since first() returns null without one.
        String title = doc.getElementsByTag("h1").first().text().trim();
        Element element = doc.getElementById("review-body");
        if (element == null)
            element = doc.getElementById("blog-entry");

        // If neither id exists, element is null and this call throws, so the page must contain one
        // of them.
        String contentHtml = element.html();
        content = Jsoup.clean(contentHtml, Safelist.relaxed()
                .removeTags("script", "javascript", "blockquote"));

        Document contentDoc = Jsoup.parse(content);
        Elements firsthit = contentDoc.select("img");
        if (firsthit == null || firsthit.isEmpty()) {
            result.put("image", "");
        } else {
            String imageUrl = firsthit.first().absUrl("src");
            if (imageUrl != null) {
                result.put("image", imageUrl);
            }
        }
        result.put("title", title);
        result.put("content", content);
        result.put("url", url);
        return result;
    }
}

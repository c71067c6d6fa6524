/*
 * Parses a stored page into a title, cleaned content HTML, a lead image URL and the page URL.
 * Anchors, scripts and blockquotes are removed from the whole page, and the first element with
 * class s_page_content becomes the content. When that class is absent, content and image are both
 * empty.
 */
package com.gn.codebase.droidnews.feed;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;
import org.jsoup.nodes.Document;

import java.util.HashMap;

public class PageContentSource extends FeedSource {
    private String html;
    private String url;

    public PageContentSource(String html, String url) {
        this.html = html;
        this.url = url;
    }

    @Override
    public HashMap<String, String> fetchArticle() {
        Document doc = Jsoup.parse(html);
        doc.outputSettings().prettyPrint(false);

        doc.select("a").remove();
        doc.select("script").remove();
        doc.select("javascript").remove();
        doc.select("blockquote").remove();

        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        // Needs an h1; with none, first() returns null and text() throws.
        String title = doc.getElementsByTag("h1").first().text().trim();
        Elements contentId = doc.getElementsByClass("s_page_content");
        if (contentId == null || contentId.isEmpty()) {
            result.put("image", "");
        } else {
            String contentHtml = contentId.first().html();

            content = Jsoup.clean(contentHtml, Safelist.relaxed()
                    .removeTags("script", "javascript", "blockquote"));
            // make protocol-relative links absolute
            content = content.replaceAll("=\"//", "=\"http://");
            // Parsed with no base URI, so absUrl below returns the src only when it is already
            // absolute, and an empty string otherwise.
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
        }
        result.put("title", title);
        result.put("content", content);
        result.put("url", url);
        return result;
    }
}

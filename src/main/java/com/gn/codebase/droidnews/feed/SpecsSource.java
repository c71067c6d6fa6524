/*
 * Produces the article map for a phone specification page, always with an empty image. Anchors,
 * scripts and blockquotes are removed, then the element with id phone_specificatons is cleaned
 * through the relaxed safelist. When that id is missing, the whole document is cleaned instead.
 */
package com.gn.codebase.droidnews.feed;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.HashMap;

public class SpecsSource extends FeedSource {
    private String html;
    private String url;

    public SpecsSource(String html, String url) {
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
        // Needs an h1, as first() returns null without one.
        String title = doc.getElementsByTag("h1").first().text().trim();
        Element specs = doc.getElementById("phone_specificatons");
        if (specs == null) {
            String contentHtml = doc.html();
            content = Jsoup.clean(contentHtml, Safelist.relaxed()
                    .removeTags("script", "javascript", "blockquote"));
        } else {
            String contentHtml = specs.html();

            content = Jsoup.clean(contentHtml, Safelist.relaxed()
                    .removeTags("script", "javascript", "blockquote"));
            // Only the specs branch rewrites protocol-relative attribute values to http; the
            // whole-document fallback leaves them as cleaned.
            content = content.replaceAll("=\"//", "=\"http://");
        }

        result.put("image", "");
        result.put("title", title);
        result.put("content", content);
        result.put("url", url);
        return result;
    }
}

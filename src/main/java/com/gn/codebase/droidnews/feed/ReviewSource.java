package com.gn.codebase.droidnews.feed;

import org.a.a_2;
import org.a.c.b;
import org.a.d.c;
import org.jsoup.nodes.e;
import org.jsoup.nodes.g;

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
        e doc = a_2.a(html);
        doc.e().a(false);

        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        String title = doc.d("h1").d().t().trim();
        // "blog-entry" is the fallback id. element is used with no further null check, so the page
        // must contain one of the two.
        g element = doc.e("review-body");
        if (element == null)
            element = doc.e("blog-entry");

        String contentHtml = element.v();
        // The same three tag names appear in PageContentSource and SpecsSource, so keep them in
        // step.
        content = a_2.a(contentHtml, b.b()
                .b("script", "javascript", "blockquote"));

        e contentDoc = a_2.a(content);
        c firsthit = contentDoc.b("img");
        if (firsthit == null || firsthit.isEmpty()) {
            result.put("image", "");
        } else {
            String imageUrl = firsthit.d().k("src");
            // If the first img has no src, the image key is left out of the map.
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

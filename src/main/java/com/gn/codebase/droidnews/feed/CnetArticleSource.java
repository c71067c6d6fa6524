package com.gn.codebase.droidnews.feed;

import org.a.a_2;
import org.a.b.f;
import org.a.d.c;
import org.jsoup.nodes.e;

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
        e doc = a_2.a(html, "http://www.cnet.com", f.b());
        doc.e().a(false);
        // Applied to every "a" match before title and content are read, so both see the result.
        doc.b("a").c();

        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        String title = doc.d("h1").d().t().trim();
        c firsthit = doc.b("article");
        // Without an "article" match, content and image stay empty.
        if (firsthit == null || firsthit.isEmpty()) {
            result.put("image", "");
        } else {
            content = firsthit.d().v();
            // narrow down to the main body when the article has one
            firsthit = a_2.a(content).f("article-main-body");
            if (firsthit != null && firsthit.size() > 0)
                content = firsthit.d().v();
            // The image comes from whichever content won, which is the main body when one is
            // present.
            firsthit = a_2.a(content).b("img");
            if (firsthit != null && firsthit.size() > 0) {
                String imageUrl = firsthit.d().k("src");
                // If the first img has no src attribute, the image key is left out of the map
                // entirely.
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

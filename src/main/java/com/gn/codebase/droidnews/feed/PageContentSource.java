package com.gn.codebase.droidnews.feed;

import org.a.a_2;
import org.a.c.b;
import org.a.d.c;
import org.jsoup.nodes.e;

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
        e doc = a_2.a(html);
        doc.e().a(false);

        // These four steps run on the whole document before the title is read, so the h1 text
        // reflects them.
        doc.b("a").c();
        doc.b("script").c();
        doc.b("javascript").c();
        doc.b("blockquote").c();

        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        String title = doc.d("h1").d().t().trim();
        c contentId = doc.f("s_page_content");
        // Without an "s_page_content" match, content and image stay empty.
        if (contentId == null || contentId.isEmpty()) {
            result.put("image", "");
        } else {
            String contentHtml = contentId.d().v();

            content = a_2.a(contentHtml, b.b()
                    .b("script", "javascript", "blockquote"));
            // make protocol-relative links absolute
            content = content.replaceAll("=\"//", "=\"http://");
            e contentDoc = a_2.a(content);
            c firsthit = contentDoc.b("img");
            if (firsthit == null || firsthit.isEmpty()) {
                result.put("image", "");
            } else {
                String imageUrl = firsthit.d().k("src");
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

package com.gn.codebase.droidnews.feed;

import org.a.a_2;
import org.a.c.b;
import org.jsoup.nodes.e;
import org.jsoup.nodes.g;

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
        e doc = a_2.a(html);
        doc.e().a(false);
        doc.b("a").c();
        doc.b("script").c();
        doc.b("javascript").c();
        doc.b("blockquote").c();
        String content = "";
        HashMap<String, String> result = new HashMap<String, String>();
        String title = doc.d("h1").d().t().trim();
        // The id must match the page's spelling exactly. Any change sends every page into the
        // fallback branch.
        g specs = doc.e("phone_specificatons");
        // The fallback uses the whole document and skips the "//" rewrite, so protocol-relative
        // links stay as they are.
        if (specs == null) {
            String contentHtml = doc.v();
            content = a_2.a(contentHtml, b.b()
                    .b("script", "javascript", "blockquote"));
        } else {
            String contentHtml = specs.v();

            content = a_2.a(contentHtml, b.b()
                    .b("script", "javascript", "blockquote"));
            content = content.replaceAll("=\"//", "=\"http://");
        }

        // Specs pages never yield an image.
        result.put("image", "");
        result.put("title", title);
        result.put("content", content);
        result.put("url", url);
        return result;
    }
}

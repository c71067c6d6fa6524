package com.gn.droidnews;

import com.gn.codebase.CodebaseApplication;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.net.manager.ImageManager;

/**
 * Application class that extends from {@link CodebaseApplication}.
 * Registers the feed content Uri, the http client and the default ad ids.
 */
public class NewsApplication extends CodebaseApplication
{
    @Override
    public void onCreate()
    {
        // Runs before ServiceLocator.init and the registrations below; every later line reads
        // ServiceLocator.instance, so init has to stay ahead of them.
        super.onCreate();

        // Initialize singleton class
        ServiceLocator.init(getApplicationContext());

        // Fixed content Uri of the feed_info table of the standalone provider.
        ServiceLocator.instance.getDbUri().put("CONTENT_URI_KEY_FEED", "content://com.gn.droidnews.standalone.provider/feed_info");

        // Initialize/Create Http client.
        ServiceLocator.instance.put("HTTP_CLIENT", new ImageFacade(new ImageManager(getApplicationContext())));

        // Default ad ids.
        ServiceLocator.instance.getPrefs().putString("KEY_NEWS_P", "UqOZNJvRybratiSj7TV5HCTO5THDu6Sk5QB/L15B3h0GYKEFGcklD/FLXoYvErk6");
        // KEY_NEWS_I is the key MainActivity returns from getInterstitialKey, so a rename here
        // must be matched there.
        ServiceLocator.instance.getPrefs().putString("KEY_NEWS_I", "UqOZNJvRybratiSj7TV5HOoJIGX33elWwffctoXq+KCv9BinWWEndD3YL07Sf4MO");
        ServiceLocator.instance.getPrefs().putString("KEY_NEWS_B", "UqOZNJvRybratiSj7TV5HPWqwg7NDJUqcarmyITayhcwTf0xGPOeXMTgbnuB6rQA");

    }

}

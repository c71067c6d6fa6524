/*
 * Base activity that takes an article link and title from intent extras and adds two
 * always-visible toolbar actions. One opens the link in an external viewer and the other shares
 * the title and link as plain text. Subclasses must call this onCreate before using the fields.
 */
package com.gn.codebase.droidnews.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.gn.codebase.droidnews.R;

public class LinkActivity extends AppCompatActivity {
    /**
     * Both come from the intent and are null when the extras are absent.
     */
    protected String link;
    protected String title;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.link = getIntent().getStringExtra("EXTRA_KEY_LINK");
        this.title = getIntent().getStringExtra("EXTRA_KEY_TITLE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are the ones matched in onOptionsItemSelected; subclasses adding items
        // must avoid these ids.
        MenuItem item0 = menu.add(Menu.NONE, 0, 0, getString(R.string.menu_view_in_browser)).setIcon(R.drawable.ic_browser);
        MenuItem item1 = menu.add(Menu.NONE, 1, 1, getString(R.string.menu_share)).setIcon(R.drawable.ic_share);
        MenuItemCompat.setShowAsAction(item0, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(item1, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                if(this.link != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.link)));
                }
                // The selection is consumed even when there is no link, so nothing else sees it.
                return true;

            case 1:
                if(this.link != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a newline, and then the link.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, this.title + "\n" + this.link);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

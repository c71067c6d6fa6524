/*
 * Shows one stored article in a WebView and lets the user toggle its favourite flag through a
 * floating button. The flag comes first from the intent and is then replaced by the database row.
 * Each toggle writes the row asynchronously and then queries the newest favourite, posting its
 * image on the message bus. Link clicks inside the page go to an external viewer, and leaving the
 * screen reports through the activity result whether the article ended as a favourite.
 */
package com.gn.codebase.droidnews.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gn.codebase.data.query.QueryHandler;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.droidnews.db.UpdateHandler;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.util.ServiceLocator;

public class FeedDetailWebActivity extends LinkActivity {
    private WebView webView;

    private int feedId;
    private boolean favourite;
    private FloatingActionButton favouriteButton;
    private ColorStateList favouriteTint;
    private ColorStateList defaultTint;

    /**
     * Finds the favourite row with the newest timestamp; the LIMIT is put into the sort order
     * because the query call has no separate limit argument. The result is posted as a TitledPair
     * named "favourite" carrying that row's image, or an empty string when no favourite remains,
     * so listeners can always refresh.
     */
    private void postLatestFavourite() {
        final String dbGroupName = "favourite";
        String[] projection = new String[]{"_id", "link", "image"};
        String sortOrder = "timestamp DESC LIMIT 1";

        String selection = "favourite=?";
        String[] selectionArgs = {"1"};

        new QueryHandler(this, new QueryHandler.QueryListener(){
            @Override
            public void onQueryResult(int token, Object cookie, Cursor cursor) {
                if(cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    if(!cursor.isAfterLast()) {
                        ServiceLocator.instance.getMessageBus().post(new TitledPair(dbGroupName, cursor.getString(cursor.getColumnIndex("image"))));
                    }
                }
                else {
                    ServiceLocator.instance.getMessageBus().post(new TitledPair(dbGroupName, ""));
                }
                cursor.close();
            }
        }).startQuery(1, dbGroupName, Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")),projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Runs a synchronous query for one row by id. It must run after the button and both tints are
     * set up, because it recolours the button. If no row matches, the intent's flag is kept.
     */
    private void loadFavouriteState(int feedId) {
        String[] projection = {"_id", "favourite"};
        String feedUri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED") + "/" + feedId;
        Cursor cursor = getContentResolver().query(Uri.parse(feedUri), projection, null, null, null);

        if(cursor.moveToFirst()) {
            favourite = cursor.getInt(cursor.getColumnIndex("favourite")) != 0;
            if(favourite) {
                favouriteButton.setBackgroundTintList(favouriteTint);
            }
        }
        cursor.close();
    }

    /**
     * After the write completes, the latest favourite is re-queried, so the bus message reflects
     * the new state, including removal of the last favourite.
     */
    private void updateFavourite(boolean favourite) {
        ContentValues values = new ContentValues();
        values.put("favourite", favourite ? 1 : 0);

        new UpdateHandler(this, new UpdateHandler.UpdateCallback() {
            @Override
            public void onComplete(int token, Object cookie, int result) {
                postLatestFavourite();
            }
        }).startUpdate(0, null, Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED") + "/" + feedId), values, null, null);
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            // RESULT_OK tells the caller the article is a favourite on exit, and RESULT_CANCELED
            // tells it that it is not, whether or not it was toggled.
            setResult(favourite ? RESULT_OK : RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The superclass reads the link and title extras here, and loadUrl below depends on that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // display the home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("EXTRA_KEY_DB_GROUP_NAME"));

        // A missing id gives -1.
        feedId = getIntent().getIntExtra("EXTRA_KEY_DB_ID", -1);
        favourite = getIntent().getBooleanExtra("EXTRA_IS_FAVOURITE", false);

        favouriteButton = (FloatingActionButton)findViewById(R.id.favourite);
        // The tint defined in the layout is saved as the favourite colour before the next lines
        // overwrite it with the default colour; reversing the order would lose it.
        this.favouriteTint = this.favouriteButton.getBackgroundTintList();

        // set FAB given default color initially
        this.defaultTint = new ColorStateList(new int[][] {new int [] {}}, new int[] { getResources().getColor(R.color.favourite_default_bg)});
        favouriteButton.setBackgroundTintList(this.defaultTint);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The UI flips immediately while the database write runs in the background; the
                // field is what onBackPressed reports.
                favourite = !favourite;
                updateFavourite(favourite);
                favouriteButton.setBackgroundTintList(favourite ? favouriteTint : defaultTint);
                Snackbar snackBar = Snackbar.make(favouriteButton, favourite ? R.string.snack_bar_add_to_favourite : R.string.snack_bar_remove_from_favourite, Snackbar.LENGTH_SHORT);
                snackBar.setAction(null, null).show();
            }
        });

        loadFavouriteState(feedId);

        this.webView = (WebView)findViewById(R.id.web);
        this.webView.setWebViewClient(new UrlOpeningClient());
        this.webView.getSettings().setJavaScriptEnabled(false);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setSupportZoom(true);
        // A scale of 0 lets the WebView use its default, and together with the wide viewport and
        // overview mode the page fits the screen width.
        this.webView.setInitialScale(0);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        this.webView.loadUrl(this.link);
    }

    public void onDestroy() {
        super.onDestroy();

        // Detaching the view from its parent before destroy() lets the WebView be released while
        // no longer part of the hierarchy.
        if (this.webView != null) {
            ViewGroup parent = (ViewGroup)this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.destroy();
        }

        ((ImageFacade)ServiceLocator.instance.get("HTTP_CLIENT")).cancel(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Other ids fall through to LinkActivity, which handles the browser and share
                // items.
                return super.onOptionsItemSelected(item);

        }
    }

    private class UrlOpeningClient extends WebViewClient {
        public void onLoadResource(WebView view, String url) {
        }
        public void onPageFinished(WebView view, String url) {}

        /**
         * Returning true after starting an external viewer keeps the WebView on the first page;
         * only a null URL is left to the WebView.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            return false;
        }
    }
}

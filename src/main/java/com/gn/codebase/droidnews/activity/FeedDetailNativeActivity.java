/*
 * Shows one stored feed article natively. onCreate reads the row id, group name and thumbnail flag
 * from the Intent, picks the layout, wires the toolbar, favourite button and WebView, then starts
 * a worker thread. That thread runs loadFeed, which queries the row and turns its description into
 * a full HTML page with buildHtml, then hands back to the UI thread to load the backdrop image and
 * the page. Toggling the favourite button writes the flag through UpdateHandler; once that
 * completes, postLatestFavourite reads the newest favourite and posts it on the message bus. The
 * back action returns the final favourite state as the result code.
 */
package com.gn.codebase.droidnews.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gn.codebase.data.query.QueryHandler;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.db.UpdateHandler;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.feed.TimeAgo;
import com.gn.codebase.util.ServiceLocator;

import org.jsoup.nodes.Element;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedDetailNativeActivity extends LinkActivity
{
	/**
	 * Opens every link tapped in the article in an external app via ACTION_VIEW and returns true
	 * so the WebView itself never navigates away; a null URL is left to the default handling.
	 */
	private class LinkWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url != null)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true;
			}
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
		}
	}
	
	private ImageView backdrop;
	private String groupName;
	private String feedGroup;
	private int feedId;
	/**
	 * feedContent, imageUrl and favourite are written by the loader thread in loadFeed and read
	 * afterwards on the UI thread.
	 */
	private String feedContent;
	private String imageUrl;
	private FloatingActionButton favouriteButton;
	/**
	 * The tint defined by the layout, shown while the item is a favourite; defaultTint is the
	 * single-colour tint used otherwise.
	 */
	private ColorStateList favouriteTint;
	private boolean hasThumb;
	private boolean favourite;
	private ColorStateList defaultTint;
	private WebView webView;
	
	@Override
	public void onBackPressed()
	{
		// RESULT_OK tells the caller the item is a favourite at exit, whatever it was on entry.
		// KITKAT_WATCH is API 20, so the shared-element exit runs from API 21; older versions
		// finish with a slide animation instead.
		setResult(favourite ? RESULT_OK : RESULT_CANCELED);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			supportFinishAfterTransition();
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hasThumb = getIntent().getBooleanExtra("EXTRA_KEY_HAS_THUMB", false);
		// Defaults to -1 when the extra is missing, and loadFeed appends that value to the content
		// URI as the row id.
		feedId = getIntent().getIntExtra("EXTRA_KEY_DB_ID", -1);
		groupName = getIntent().getStringExtra("EXTRA_KEY_DB_GROUP_NAME");
		// Only the thumbnail layout has the collapsing toolbar, so its title and the transition
		// listeners are set up in this branch alone.
		if (hasThumb)
		{
			setContentView(R.layout.activity_feed_detail);
			
			CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) this.findViewById(
				R.id.collapsing_toolbar);
			collapsingToolbarLayout.setTitle(groupName);
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
			{
				getWindow().getSharedElementEnterTransition().addListener(new android.transition.Transition.TransitionListener()
				{
					@Override
					public void onTransitionStart(android.transition.Transition transition)
					{
					}
					
					@Override
					public void onTransitionEnd(android.transition.Transition transition)
					{
					}
					
					@Override
					public void onTransitionCancel(android.transition.Transition transition)
					{
					}
					
					@Override
					public void onTransitionPause(android.transition.Transition transition)
					{
					}
					
					@Override
					public void onTransitionResume(android.transition.Transition transition)
					{
					}
				});
				getWindow().getSharedElementReturnTransition().addListener(new android.transition.Transition.TransitionListener()
				{
					@Override
					public void onTransitionStart(android.transition.Transition transition)
					{
						// The page is cleared and the WebView hidden as soon as the shared-element
						// return transition starts, so both are gone for the whole exit animation.
						webView.loadUrl("about:blank");
						webView.setVisibility(View.GONE);
					}
					
					@Override
					public void onTransitionEnd(android.transition.Transition transition)
					{
					}
					
					@Override
					public void onTransitionCancel(android.transition.Transition transition)
					{				}
					
					@Override
					public void onTransitionPause(android.transition.Transition transition)
					{
					}
					
					@Override
					public void onTransitionResume(android.transition.Transition transition)
					{
					}
				});
			}
		}
		else
		{
			setContentView(R.layout.activity_feed_detail_no_thumb);
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		backdrop = (ImageView) findViewById(R.id.backdrop);
		
		favouriteButton = (FloatingActionButton) findViewById(R.id.favourite);
		favouriteTint = favouriteButton.getBackgroundTintList();
		// An empty state set matches every view state, so defaultTint shows one colour whether the
		// button is pressed or not; the layout's own tint is saved first in favouriteTint.
		int[][] states = new int[][] {
			new int[] {}, };
		
		int[] colors = new int[] {
			ContextCompat.getColor(FeedDetailNativeActivity.this, R.color.favourite_default_bg), };
		
		defaultTint = new ColorStateList(states, colors);
		favouriteButton.setBackgroundTintList(defaultTint);
		
		favouriteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The flag flips before setFavourite so the value written to the database, the
				// tint and the snackbar text all agree.
				favourite = !favourite;
				setFavourite(favourite);
				favouriteButton.setBackgroundTintList(favourite ? favouriteTint : defaultTint);
				
				Snackbar.make(favouriteButton,
					favourite ? R.string.snack_bar_add_to_favourite : R.string.snack_bar_remove_from_favourite,
					Snackbar.LENGTH_SHORT).setAction(null, null).show();
			}
		});
		
		webView = (WebView) findViewById(R.id.web);
		
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		
		webView.setInitialScale(0); // use the default scale
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The ContentResolver query and the jsoup parsing in loadFeed run off the UI thread, and
		// views are touched only inside runOnUiThread. If the row is missing or has no
		// description, feedContent and imageUrl stay null.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loadFeed(feedId);
				FeedDetailNativeActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (favourite)
						{
							favouriteButton.setBackgroundTintList(favouriteTint);
						}
						if (!TextUtils.isEmpty(imageUrl))
						{
							// An ImageFacade must have been put into ServiceLocator under
							// HTTP_CLIENT before this runs; both placeholder arguments use the
							// default feed drawable.
							ImageFacade facade = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
							facade.loadThumbnail(backdrop, imageUrl, R.drawable.feed_item_default, R.drawable.feed_item_default);
						}
						webView.loadDataWithBaseURL(null, feedContent, "text/html", "utf-8", null);
						
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (webView != null)
		{
			// The WebView is detached from its parent and emptied before destroy is called;
			// pending image loads for this activity are then cancelled through the facade.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null)
			{
				parent.removeView(webView);
			}
			
			webView.removeAllViews();
			
			webView.destroy();
			
		}
		ImageFacade facade = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
		facade.cancel(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up goes through onBackPressed so it sets the same result code and plays the same
				// exit transition as the back key.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Edits img and iframe attributes by plain text replacement on the raw description, using
	 * jsoup only to read each element's attribute values. It then wraps the result in a styled
	 * page headed by the inherited title field and the relative date. Each replaceFirst changes
	 * the first matching text anywhere in the description. For an img with width="600"
	 * height="400", the width becomes 100% and the height is removed. With only height="300", the
	 * height turns into width="auto". With neither, width="100%" is inserted before src.
	 */
	public String buildHtml(String description, long publishedDate)
	{
		for (Element elem : org.jsoup.Jsoup.parse(description).select("img"))
		{
			if (elem.attr("src").equals(""))
			{
				// An empty src with a data-original value gets that value as src; quoteReplacement
				// keeps any $ or backslash in it literal.
				if (!elem.attr("data-original").equals(""))
				{
					description = description.replaceFirst("src=\"\"", "src=\"" + Matcher.quoteReplacement(elem.attr("data-original")) + "\"");
				}
			}
			String width = elem.attr("width");
			if ((!TextUtils.isEmpty(width)))
			{
				description = description.replaceFirst("width=\"" + width + "\"", "width=\"100%\"");
				
				String height = elem.attr("height");
				if (!TextUtils.isEmpty(height))
				{
					description = description.replaceFirst("height=\"" + height + "\"", "");
				}
			}
			else
			{
				String height = elem.attr("height");
				if (!TextUtils.isEmpty(height))
				{
					description = description.replaceFirst("height=\"" + height + "\"", "width=\"auto\"");
				}
				else
				{
					// Pattern.quote is needed because URLs contain regex metacharacters such as .
					// and ?.
					description = description.replaceFirst(Pattern.quote("src=\"" + elem.attr("src") + "\""),
						Matcher.quoteReplacement("width=\"100%\" src=\"" + elem.attr("src") + "\""));
				}
				
			}
			
		}
		
		// the already rewritten description is parsed again for its iframes
		for (Element elem : org.jsoup.Jsoup.parse(description).select("iframe"))
		{
			String width = elem.attr("width");
			if ((!TextUtils.isEmpty(width)))
			{
				description = description.replaceFirst("width=\"" + width + "\"", "width=\"100%\"");
				
				String height = elem.attr("height");
				if ((height != null) && !height.equals(""))
				{
					description = description.replaceFirst("height=\"" + height + "\"", "");
				}
			}
			else
			{
				String height = elem.attr("height");
				if (!TextUtils.isEmpty(height))
				{
					description = description.replaceFirst("height=\"" + height + "\"", "width=\"auto\"");
				}
				
			}
			
		}
		StringBuilder dateText = new StringBuilder();
		// A timestamp of 0 means no date, which leaves the date line empty.
		if (publishedDate != 0)
		{
			dateText.append(TimeAgo.formatRelativeTime(FeedDetailNativeActivity.this, publishedDate));
		}
		String pre_html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
			+ "<head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1; maximum-scale=1; minimum-scale=1;\" /><style type=\"text/css\">\n"
			+ "@font-face {" + "font-family: sans-serif-light;" + "}\n"
			+ "body {color:#606060; background-color: #FCFCFC; font-family: sans-serif-light; font-size: medium;}"
			+ "</style></head><h1><font color=\"#212121\">" + this.title + "</font></h1><font color=\"#A0A0A0\">" + dateText + "</font>"
			+ "<body><br/><br/>";
		String post_html = "</body>";
		String html = pre_html + description + post_html;
		
		return html;
	}
	
	private void loadFeed(int id)
	{
		String[] projection = new String[] {
			"_id",
			"feed_group",
			"full_description",
			"image",
			"timestamp",
			"favourite" };
		String contentUri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED");
		Cursor cursor = this.getContentResolver().query(Uri.parse(contentUri + "/" + id), // URI
			projection, // Projection
			null, // Selection
			null, // selectionArgs
			null); // sortOrder
		if (cursor.moveToFirst())
		{
			int feedContentCol = cursor.getColumnIndex("full_description");
			String description = cursor.getString(feedContentCol);
			// A null description returns early and leaves every field untouched, exactly as when
			// no row matches.
			if (description == null)
			{
				cursor.close();
				return;
			}
			long publishedDate = cursor.getLong(cursor.getColumnIndex("timestamp"));
			feedGroup = cursor.getString(cursor.getColumnIndex("feed_group"));
			imageUrl = cursor.getString(cursor.getColumnIndex("image"));
			favourite = cursor.getInt(cursor.getColumnIndex("favourite")) != 0;
			
			feedContent = buildHtml(description, publishedDate);
		}
		cursor.close();
	}
	
	// Looks up the most recent favourite and posts its image on the message bus
	private void postLatestFavourite()
	{
		String[] projection = new String[] {
			"_id",
			"link",
			"image" };
		String[] selectionArgs = new String[] {
			"1" };
		// The query runs asynchronously. The sort-order string carries LIMIT 1, so only the newest
		// row with favourite=1 comes back, and the listener closes the cursor itself.
		new QueryHandler(this, new QueryHandler.QueryListener()
		{
			@Override
			public void onQueryResult(int token, Object cookie, Cursor cursor)
			{
				if (cursor.getCount() != 0)
				{
					cursor.moveToFirst();
					if (!cursor.isAfterLast())
					{
						ServiceLocator.instance.getMessageBus().post(
							new TitledPair("favourite", cursor.getString(cursor.getColumnIndex("image"))));
					}
				}
				else
				{
					// An empty image string is posted when no favourite remains, so subscribers
					// still receive an event.
					ServiceLocator.instance.getMessageBus().post(new TitledPair("favourite", ""));
				}
				cursor.close();
			}
		}).startQuery(1, "favourite", Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")),
			projection, "favourite=?", selectionArgs, "timestamp DESC LIMIT 1");
	}
	
	/**
	 * Writes 1 or 0 to this row asynchronously and runs postLatestFavourite only from the
	 * completion callback, so the follow-up query already sees the new value.
	 */
	private void setFavourite(boolean value)
	{
		ContentValues values = new ContentValues();
		values.put("favourite", value ? 1 : 0);
		UpdateHandler handler = new UpdateHandler(this, new UpdateHandler.UpdateCallback()
		{
			@Override
			public void onComplete(int token, Object cookie, int result)
			{
				postLatestFavourite();
			}
		});
		String contentUri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED");
		handler.startUpdate(0, null, Uri.parse(contentUri + "/" + feedId), values, null, null);
	}
}

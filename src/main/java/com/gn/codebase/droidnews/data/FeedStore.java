/*
 * Writes parsed feed items and fetched article details into the feed content provider. saveFeeds
 * queries once per item to skip rows already stored and inserts the remainder in a single bulk
 * insert. updateArticleDetail fills a stored article's full text, and also fills title and image
 * only where the stored ones are empty.
 */
package com.gn.codebase.droidnews.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedStore {

	private Context context;
	
	public FeedStore(Context context) {
		this.context = context;
	}


    /**
     * Returns the number of rows queued for insertion, and 0 for a null list. An item is skipped
     * when a row with the same feed_group and article link already exists. Two equal items in one list
     * both pass, since only stored rows are checked.
     */
    public int saveFeeds(List<FeedItem> feeds) {
        if(feeds == null) {
            return 0;
        }
        String [] projection = new String[] {"_id"};
        Cursor existingRecords;
        ArrayList<ContentValues> candidates = new ArrayList<ContentValues>();

        for(FeedItem newItem : feeds) {
            // The link argument is getAuthor(), matching the field mapping used below. For
            // example, a list of 5 items with 2 already stored runs 5 queries and bulk-inserts 3
            // rows.
            existingRecords = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")), projection, "feed_group=?  AND link=?", new String[]{newItem.getFeedGroup(), newItem.getAuthor()}, null);
            if(existingRecords.getCount() == 0) {
                ContentValues values = new ContentValues();
                if (newItem.getFeedGroup() != null) {
                    values.put("feed_group", newItem.getFeedGroup());
                }
                if (newItem.getTitle() != null) {
                    values.put("title", newItem.getTitle());
                }
                if (newItem.getDescription() != null) {
                    values.put("description", newItem.getDescription());
                }
                // RssFeed keeps the article link in author and the picture in link.
                if (newItem.getAuthor() != null) {
                    values.put("link", newItem.getAuthor());
                }
                if (newItem.getLink() != null) {
                    values.put("image", newItem.getLink());
                }
                if (newItem.getGuid() != null) {
                    values.put("guid", newItem.getGuid());
                }
                // The timestamp is always written, since it is not null-checked like the other
                // fields.
                values.put("timestamp", newItem.getTimestamp());
                if (newItem.getCategory() != null) {
                    values.put("category", newItem.getCategory());
                }
                candidates.add(values);
            }
            existingRecords.close();
        }
        // The return value counts rows handed to bulkInsert, not what the provider reports back.
        int insertCount = candidates.size();
        if(insertCount != 0) {
            // batch insertion
            context.getContentResolver().bulkInsert(Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")), candidates.toArray(new ContentValues[candidates.size()]));
        }

        return insertCount;
    }

    /**
     * Expects the keys "url", "title", "image" and "content"; "url" is matched against the stored
     * link column.
     */
    public void updateArticleDetail(HashMap<String, String> detail) {
        String link = detail.get("url");
        String title = detail.get("title");
        String image = detail.get("image");
        String content = detail.get("content");

        ContentValues values = new ContentValues();
        String [] projection = new String[] {"_id", "title", "image"};
        String selection = "link=?";
        String[] selectionArgs = {link};
        Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")), projection, selection, selectionArgs, null);
        // Only the first matching row is inspected; an empty stored title is replaced even if the
        // new title is null, while an empty stored image is replaced only by a non-null one.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            if(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("title")))) {
                values.put("title", title);
            }
            if(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("image"))) && image != null) {
                values.put("image", image);
            }
        }
        cursor.close();

        // The content is written on every call, even when no row matched the query above. The
        // update uses the same selection, so it changes every row with this link.
        values.put("full_description", content);
        // save parsed article content
        context.getContentResolver().update(Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")), values, selection, selectionArgs);
    }
}

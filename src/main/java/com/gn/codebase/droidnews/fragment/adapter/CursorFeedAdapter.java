/*
 * Shows the rows of a feed-item cursor as RecyclerView list items and opens a detail screen when a
 * row is tapped. onCreateViewHolder inflates a row and passes the adapter itself as the click
 * listener, so every row's click returns to onItemClick with the current position and the row's
 * icon view. The base class hands each row's cursor to bindViewHolder, which fills in the icon,
 * title, favourite star and relative date. Images come from the image facade registered in
 * ServiceLocator: a bitmap it already has is shown at once, otherwise an asynchronous load starts
 * and the holder keeps its container so the next bind can cancel it.
 */
package com.gn.codebase.droidnews.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gn.codebase.adapter.BaseCursorAdapter;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.activity.FeedDetailNativeActivity;
import com.gn.codebase.droidnews.activity.FeedDetailWebActivity;
import com.gn.codebase.droidnews.model.OnItemClickListener;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.net.manager.ImageManager;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.feed.TimeAgo;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.ScreenSizeUtil;

public class CursorFeedAdapter extends BaseCursorAdapter implements OnItemClickListener  {
    private LayoutInflater inflater;
    private Activity activity;

    public CursorFeedAdapter(Activity activity, Cursor cursor, int flags) {
        super(activity, cursor, flags);
        // The activity starts the detail screens, runs the slide transition and supplies the
        // context for relative-time formatting.
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds one row's views and its pending image request. The icon size is fixed once, when the
     * holder is built, not on each bind.
     */
    static class CursorViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        ImageView favouriteIcon;
        TextView titleText;
        TextView dateText;
        /**
         * Null when no load is pending. bindFeedItem sets it through setImageRequest, and
         * cancelImageLoad clears it.
         */
        ImageLoader.ImageContainer imageRequest;
        private OnItemClickListener listener;

        public CursorViewHolder(View view, OnItemClickListener listener) {
            super(view);

            this.favouriteIcon = (ImageView)view.findViewById(R.id.list_item_favourite);
            this.iconImage = (ImageView)view.findViewById(R.id.list_item_icon_feed);
            // The icon is a quarter of the screen wide: a half width of 540 gives 270. Its height
            // is that width times thumbnailHeightRatio, truncated by the cast.
            this.iconImage.getLayoutParams().width = ScreenSizeUtil.getHalfScreenWidth(view.getContext()) / 2;
            this.iconImage.getLayoutParams().height = (int) (this.iconImage.getLayoutParams().width * ImageManager.thumbnailHeightRatio);
            this.titleText = (TextView)view.findViewById(R.id.list_item_primary_feed);
            this.dateText = (TextView)view.findViewById(R.id.list_item_date_feed);
            this.listener = listener;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position the holder has now, not the one it was bound at. The icon
                    // is passed so it can be the shared element of the detail transition.
                    listener.onItemClick(getAdapterPosition(), iconImage);
                }
            });
        }

        public void cancelImageLoad() { // in case the recycled view already scheduled a image load task
            if(imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }
        }

        public void setImageRequest(ImageLoader.ImageContainer imageRequest) {
            this.imageRequest = imageRequest;
        }
    }

    public CursorViewHolder createCursorViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_list_item_feed, parent, false);
        // The adapter is the listener, so clicks from every row go to onItemClick.
        return new CursorViewHolder(view, this);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The result is cast to Cursor, so getItem must return the cursor moved to that row; every
        // column read below comes from that row.
        Cursor cursor = (Cursor) getItem(position);
        String image = cursor.getString(cursor.getColumnIndex("image"));
        // A row whose image or full_description is null is not opened, and the tap is ignored.
        if(image == null) {
            return;
        }
        String fullDescription = cursor.getString(cursor.getColumnIndex("full_description"));
        if(fullDescription == null) {
            return;
        }
        int dbId = cursor.getInt(cursor.getColumnIndex("_id"));
        String feedGroupKey = cursor.getString(cursor.getColumnIndex("feed_group"));
        // Maps the stored feed URL to a display title; the extra carries whatever the map returns
        // for that key.
        String feedGroup = FeedConfig.titleByUrl.get(feedGroupKey);
        // An empty description opens the web detail screen with the link. Any other text opens the
        // native detail screen.
        if(fullDescription.equals("")) {
            Intent intent = new Intent(activity, FeedDetailWebActivity.class);
            intent.putExtra("EXTRA_KEY_DB_ID", dbId);
            intent.putExtra("EXTRA_KEY_DB_GROUP_NAME", feedGroup);
            // Only a stored 1 counts as favourite; any other value sends false.
            intent.putExtra("EXTRA_IS_FAVOURITE", cursor.getInt(cursor.getColumnIndex("favourite")) == 1);
            intent.putExtra("EXTRA_KEY_LINK", cursor.getString(cursor.getColumnIndex("link")));
            intent.putExtra("EXTRA_KEY_TITLE", cursor.getString(cursor.getColumnIndex("title")));
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            Intent intent = new Intent(activity, FeedDetailNativeActivity.class);
            intent.putExtra("EXTRA_KEY_DB_ID", dbId);
            intent.putExtra("EXTRA_KEY_DB_GROUP_NAME", feedGroup);
            // Tells the native screen whether a thumbnail exists: true for any non-empty image
            // URL.
            intent.putExtra("EXTRA_KEY_HAS_THUMB", !image.equals(""));
            intent.putExtra("EXTRA_KEY_LINK", cursor.getString(cursor.getColumnIndex("link")));
            intent.putExtra("EXTRA_KEY_TITLE", cursor.getString(cursor.getColumnIndex("title")));
            ActivityOptionsCompat options = null;
            // KITKAT_WATCH is API 20, so this branch needs API 21 or later. The icon is shared
            // only when there is an image. On API 19, or with an empty image, the slide animation
            // is used.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !image.equals("")) {
                options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "feed_image");
            } else {
                options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_right_in, R.anim.slide_left_out);
            }
            // Both branches build options, so the bundle is never taken from null.
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindFeedItem((CursorViewHolder) viewHolder, cursor);
    }

    public void bindFeedItem(CursorViewHolder holder, Cursor cursor) {
        // The old request is cancelled and the placeholder set before anything else, so a recycled
        // row never shows the previous item's image.
        holder.cancelImageLoad();
        holder.iconImage.setImageResource(R.drawable.feed_item_default);
        String image = cursor.getString(cursor.getColumnIndex("image"));
        // A null image leaves the icon visible with the placeholder, and an empty string hides it.
        // Any other value is shown from the facade or loaded into it.
        if(image != null) {
            if(image.equals("")) {
                holder.iconImage.setVisibility(View.GONE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
                ImageFacade httpClient = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
                Bitmap albumImage = httpClient.getBitmap(image);
                if (albumImage == null) { // asynchronentously load the image
                    holder.iconImage.setTag(image);
                    // The placeholder serves as both the loading image and the error image.
                    ImageLoader.ImageContainer imageRequest = httpClient.load(holder.iconImage, image, R.drawable.feed_item_default, R.drawable.feed_item_default);
                    holder.setImageRequest(imageRequest);
                } else {
                    holder.iconImage.setImageBitmap(albumImage);
                }
            }
        } else {
            holder.iconImage.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(cursor.getString(cursor.getColumnIndex("title")));

        // A 0 hides the star; any other value shows it, so a recycled row always gets one of the
        // two states.
        int isFav = cursor.getInt(cursor.getColumnIndex("favourite"));
        if(isFav == 0) {
            holder.favouriteIcon.setVisibility(View.GONE);
        } else {
            holder.favouriteIcon.setVisibility(View.VISIBLE);
            holder.favouriteIcon.setImageResource(R.drawable.ic_is_favourite);
        }

        long millis = cursor.getLong(cursor.getColumnIndex("timestamp"));
        // A zero timestamp shows no date, so a recycled row keeps none of the previous one's.
        if(millis != 0) {
            String relativeTime = TimeAgo.formatRelativeTime(activity, millis);
            holder.dateText.setText(relativeTime);
        } else {
            holder.dateText.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCursorViewHolder(parent, viewType);
    }

    @Override
    protected void onContentChanged() {
    }
}

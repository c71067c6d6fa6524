/*
 * Keeps an in-memory list of IndexedFeedItem and shows it as feed rows, opening a detail screen
 * through the fragment on a tap. Each item's link field is used as the image URL, its guid as the
 * full description and its author as the article link. addItems and removeItem change the list and
 * then notify RecyclerView of only the affected positions. Stable ids come from each item's index.
 * Detail screens start with startActivityForResult, so results go back to the fragment with the
 * row position as the request code.
 */
package com.gn.codebase.droidnews.fragment.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gn.codebase.adapter.BaseRecyclerAdapter;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.activity.FeedDetailNativeActivity;
import com.gn.codebase.droidnews.activity.FeedDetailWebActivity;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.db.IndexedFeedItem;
import com.gn.codebase.droidnews.model.OnItemClickListener;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.net.manager.ImageManager;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.feed.TimeAgo;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.ScreenSizeUtil;

import java.util.ArrayList;

public class FeedAdapter extends BaseRecyclerAdapter implements OnItemClickListener {
    private LayoutInflater inflater;
    private ArrayList<IndexedFeedItem> items;
    private Fragment fragment;

    public FeedAdapter(Fragment fragment, ArrayList<IndexedFeedItem> indexedFeedItems) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
        // The caller's list is kept by reference, not copied; a null list becomes an empty one, so
        // getItemCount and the other methods never see null.
        this.items = indexedFeedItems;
        if(this.items == null) {
            this.items = new ArrayList<IndexedFeedItem>();
        }
        // Stable ids rely on getItemId giving each item its own index.
        setHasStableIds(true);
    }

    static class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        ImageView favouriteIcon;
        TextView titleText;
        TextView dateText;
        ImageLoader.ImageContainer imageRequest;
        private OnItemClickListener listener;

        public FeedViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.favouriteIcon = (ImageView)view.findViewById(R.id.list_item_favourite);
            // The star image is set once here. onBindViewHolder never changes the star's
            // visibility.
            this.favouriteIcon.setImageResource(R.drawable.ic_is_favourite);
            this.iconImage = (ImageView)view.findViewById(R.id.list_item_icon_feed);
            // The icon is a quarter of the screen wide: a half width of 540 gives 270. Its height
            // follows thumbnailHeightRatio; 0.75 would give 202, as the cast truncates 202.5.
            this.iconImage.getLayoutParams().width = ScreenSizeUtil.getHalfScreenWidth(view.getContext()) / 2;
            this.iconImage.getLayoutParams().height = (int) (this.iconImage.getLayoutParams().width * ImageManager.thumbnailHeightRatio);
            this.titleText = (TextView)view.findViewById(R.id.list_item_primary_feed);
            this.dateText = (TextView)view.findViewById(R.id.list_item_date_feed);
            this.listener = listener;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's current position and passes the icon as the possible
                    // shared transition element.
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

    public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_list_item_feed, parent, false);
        return new FeedViewHolder(view, this);
    }

    /**
     * Returns the first item's link, which onBindViewHolder treats as its image URL. With no items
     * it returns an empty string.
     */
    public String getFirstImageUrl() {
        if(items.size() > 0) {
            return items.get(0).getLink();
        }
        return "";
    }

    /**
     * pos must be between 0 and size minus 1, or ArrayList throws IndexOutOfBoundsException before
     * any notify. Only that one removal is reported.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public void onItemClick(int position, View view) {
        IndexedFeedItem item = items.get(position);
        // An item with a null link or a null guid is not opened.
        if(item.getLink() == null) {
            return;
        }
        String fullDescription = item.getGuid();
        if(fullDescription == null) {
            return;
        }
        String feedGroupKey = item.getFeedGroup();
        String feedGroup = FeedConfig.titleByUrl.get(feedGroupKey);
        // An empty guid opens the web detail screen; any other value opens the native detail
        // screen.
        if(fullDescription.equals("")) {
            Intent intent = new Intent(fragment.getActivity(), FeedDetailWebActivity.class);
            intent.putExtra("EXTRA_KEY_DB_ID", item.getIndex());
            intent.putExtra("EXTRA_KEY_DB_GROUP_NAME", feedGroup);
            intent.putExtra("EXTRA_IS_FAVOURITE", item.isFavourite());
            // The author value is sent as the article link.
            intent.putExtra("EXTRA_KEY_LINK", item.getAuthor());
            intent.putExtra("EXTRA_KEY_TITLE", item.getTitle());
            fragment.startActivityForResult(intent, position);
        } else {
            Intent intent = new Intent(fragment.getActivity(), FeedDetailNativeActivity.class);
            intent.putExtra("EXTRA_KEY_DB_ID", item.getIndex());
            intent.putExtra("EXTRA_KEY_DB_GROUP_NAME", feedGroup);
            // HAS_THUMB is true when the image URL held in the link field is not empty.
            intent.putExtra("EXTRA_KEY_HAS_THUMB", !item.getLink().equals(""));
            intent.putExtra("EXTRA_KEY_LINK", item.getAuthor());
            intent.putExtra("EXTRA_KEY_TITLE", item.getTitle());
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                // From API 21 the icon is shared with the detail screen under the name feed_image.
                // Started through the fragment, so the result reaches its onActivityResult with
                // the position as request code.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity(), view, "feed_image");
                fragment.startActivityForResult(intent, position, options.toBundle());
                return;
            } else {
                fragment.startActivityForResult(intent, position);
            }
        }
        // Reached by the web branch and by the native branch below API 21. The scene-transition
        // branch returns early and does not run the slide animation.
        fragment.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Appends at the end and reports the block of new positions. With 10 items and 5 added,
     * positions 10 to 14 are reported as inserted.
     */
    public void addItems(ArrayList<IndexedFeedItem> indexedItems) {
        int itemCount = items.size();
        items.addAll(indexedItems);
        notifyItemRangeInserted(itemCount, indexedItems.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The item's index is the stable id declared in the constructor.
        return items.get(position).getIndex();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FeedViewHolder holder = (FeedViewHolder) viewHolder;
        // Cancelling and resetting to the placeholder first keeps a recycled row from showing
        // another item's image.
        holder.cancelImageLoad();
        holder.iconImage.setImageResource(R.drawable.feed_item_default);
        FeedItem item = items.get(position);

        String image = item.getLink();
        // A null image keeps the icon visible with the placeholder, and an empty one hides it. Any
        // other URL is served from the facade or loaded asynchronously.
        if(image != null) {
            if(image.equals("")) {
                holder.iconImage.setVisibility(View.GONE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
                ImageFacade httpClient = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
                Bitmap albumImage = httpClient.getBitmap(image);
                if (albumImage == null) { // asynchronentously load the image
                    holder.iconImage.setTag(image);
                    ImageLoader.ImageContainer imageRequest = httpClient.load(holder.iconImage, image, R.drawable.feed_item_default, R.drawable.feed_item_default);
                    holder.setImageRequest(imageRequest);
                } else {
                    holder.iconImage.setImageBitmap(albumImage);
                }
            }
        } else {
            holder.iconImage.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(item.getTitle());

        long millis = item.getTimestamp();
        // A zero timestamp shows no date, so a recycled row keeps none of the previous one's.
        if(millis != 0) {
            String relativeTime = TimeAgo.formatRelativeTime(fragment.getActivity(), millis);
            holder.dateText.setText(relativeTime);
        } else {
            holder.dateText.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedViewHolder(parent, viewType);
    }
}

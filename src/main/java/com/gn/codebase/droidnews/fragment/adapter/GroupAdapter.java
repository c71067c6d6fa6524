/*
 * Shows feed groups as grid cells, each with a label and an image, and reports taps by posting the
 * position to the message bus. Each group's image comes from its entry's item link. A null link
 * shows a gradient and starts FeedService to fetch the feed's first content. An empty link keeps
 * the gradient, and any other URL is shown from the image facade or loaded. updateGroupState and
 * updateGroup change the first entry with a matching name and call notifyItemChanged, so that cell
 * binds again with the new values.
 */
package com.gn.codebase.droidnews.fragment.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.db.FeedEntry;
import com.gn.codebase.droidnews.model.IntHolder;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.service.FeedService;
import com.gn.codebase.util.ServiceLocator;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class GroupAdapter extends RecyclerView.Adapter {
    private ArrayList<FeedEntry> groups;
    private Fragment fragment;
    /**
     * Applied as the image height of every cell in the holder constructor.
     */
    private int imageHeight;

    /**
     * An inner class rather than a static one, so the constructor can read the adapter's
     * imageHeight.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView imageView;
        public ImageLoader.ImageContainer imageRequest;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView)itemView.findViewById(R.id.group_name);
            this.imageView = (ImageView)itemView.findViewById(R.id.group_image);
            imageView.getLayoutParams().height = imageHeight;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntHolder holder = new IntHolder();
                    holder.value = getAdapterPosition();
                    // Posts an IntHolder with the position to the message bus. Whatever handles
                    // the tap subscribes to that bus, and no listener is passed in.
                    ServiceLocator.instance.getMessageBus().post(holder);
                }
            });
        }

        public int getGradientResId() {
            // The position mod 4 picks the colour, so position 6 gets 2, which is lime. The
            // default is reached only for a negative position, where Java's % gives a negative
            // result: -1 % 4 is -1.
            switch(getAdapterPosition() % 4) {
                case 0:
                    return R.drawable.gradient_blue;
                case 1:
                    return R.drawable.gradient_purple;
                case 2:
                    return R.drawable.gradient_lime;
                case 3:
                    return R.drawable.gradient_green;
                default:
                    return R.drawable.gradient_green;
            }
        }

        public void setImageRequest(ImageLoader.ImageContainer imageRequest) {
            this.imageRequest = imageRequest;
        }

        public void cancelImageLoad() { // in case the recycled view already scheduled a image load task
            if(imageRequest != null) {
                imageRequest.cancelRequest();
                imageRequest = null;
            }
        }
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, parent, false);
        return new GroupViewHolder(v);
    }

    public GroupAdapter(Fragment fragment, ArrayList<FeedEntry> feedEntries, int imageHeight) {
        this.fragment = fragment;
        this.groups = feedEntries;
        this.imageHeight = imageHeight;
        setHasStableIds(true);
    }

    public ArrayList<FeedEntry> getGroups() {
        return groups;
    }

    public void bindGroup(GroupViewHolder holder, int position) {
        holder.cancelImageLoad(); // cancel old image load task
        // The label shows the entry's getUrl value.
        holder.nameText.setText(groups.get(position).getUrl());

        String image = groups.get(position).getItem().getLink();
        if(image == null) { // no image at all
            holder.imageView.setImageResource(holder.getGradientResId());
            // The item's author field holds the feed URL. The service gets the group name under
            // GROUP_URL_KEY, the feed URL and the first-content request type.
            String url = groups.get(position).getItem().getAuthor();
            if(url != null) { // start feed load for the first image
                Intent fetchService = new Intent(fragment.getActivity(), FeedService.class);
                fetchService.putExtra(FeedService.GROUP_URL_KEY, groups.get(position).getName());
                fetchService.putExtra(FeedService.FEED_URL_KEY, url);
                fetchService.putExtra(FeedService.TYPE_KEY, FeedService.FEED_FIRST_CONTENT_TYPE);
                fragment.getActivity().startService(fetchService);
            }
        } else if(image.equals("")) { // the feed does not contain an icon
            holder.imageView.setImageResource(holder.getGradientResId());
        } else { // try to load the image
            ImageFacade httpClient = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
            Bitmap albumImage = httpClient.getBitmap(image);
            if (albumImage == null) { // asynchronentously load the image
                holder.imageView.setTag(image);
                // The gradient for this position is both the loading image and the error image.
                ImageLoader.ImageContainer imageRequest = httpClient.load(holder.imageView, image, holder.getGradientResId(), holder.getGradientResId());
                holder.setImageRequest(imageRequest);
            } else {
                holder.imageView.setImageBitmap(albumImage);
            }
        }
    }

    /**
     * Only the first entry with a matching name is considered. For the favourite group the image
     * always replaces the link. For other groups it replaces the link only when the link is null
     * or empty, so a group that already shows "a.png" keeps it. The row is notified only when it
     * changes.
     */
    public void updateGroupState(String groupName, String image) {
        for(int i = 0; i < groups.size(); i++) {
            FeedEntry entry = groups.get(i);
            if(entry.getName().equals(groupName)) {
                if(groupName.equals("favourite")) {
                    entry.getItem().setLink(image);
                    notifyItemChanged(i);
                    return;
                }
                if(TextUtils.isEmpty(entry.getItem().getLink())) { // only set image if there was no image before
                    entry.getItem().setLink(image);
                    notifyItemChanged(i);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    public void updateGroup(String groupName, String link, String image) {
        // Only the first group with a matching name changes; with no match nothing happens. The
        // link goes into the author field, which bindGroup reads as the feed URL.
        for(int i = 0; i < groups.size(); i++) {
            FeedEntry entry = groups.get(i);
            if(entry.getName().equals(groupName)) {
                entry.getItem().setAuthor(link);
                entry.getItem().setLink(image);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hashCode, so it stays stable only while that value stays the same
        // for the entry.
        return groups.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }
}

/*
 * Lists promoted apps from two resource arrays read once at construction and matched by index:
 * names gives each row's text and packages the id used on a tap. A tap first tries a market intent
 * and, when no activity handles it, falls back to the store's web page.
 */
package com.gn.codebase.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.R;

/**
 * Promoted apps: names and packages from the promotion_names and promotion_packages arrays. A tap
 * opens the app's store page, on the market or else on the web.
 */
public class PromotionAdapter extends BaseRecyclerAdapter {

    // Part of the AES key assembled in AesDecryptor.
    public static byte[] KEY_BYTES = new byte[] { 0, 0, 0, 0 };

    private final Activity activity;
    private final String[] names;
    private final String[] packages;

    public PromotionAdapter(Activity activity) {
        this.activity = activity;
        this.names = activity.getResources().getStringArray(R.array.promotion_names);
        // packages needs at least as many entries as names, since getItemCount counts only names.
        this.packages = activity.getResources().getStringArray(R.array.promotion_packages);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This layout's root is a TextView, which onBindViewHolder casts itemView to.
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((TextView) holder.itemView).setText(names[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than bind time, so it follows moves made
                // since binding.
                String id = packages[holder.getAdapterPosition()];
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException anfe) {
                    // Reached only when no installed activity handles the market scheme.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}

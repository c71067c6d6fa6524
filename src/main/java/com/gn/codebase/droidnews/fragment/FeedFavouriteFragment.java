/*
 * Shows the rows flagged as favourite in the feed content provider as a paged list, and swiping a
 * row away clears its flag. onCreateView builds the list and the banner and asks for the first
 * page. loadFavourites then queries a page of 10 in the background, and onQueryResult turns the
 * rows into IndexedFeedItem objects for the FeedAdapter. The scroll listener asks for further
 * pages while the loading and hasMore flags allow it. Once an unfavourite is written, the newest
 * remaining image URL is posted on the message bus as a TitledPair keyed "favourite".
 */
package com.gn.codebase.droidnews.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.data.query.QueryHandler;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.db.IndexedFeedItem;
import com.gn.codebase.droidnews.db.UpdateHandler;
import com.gn.codebase.droidnews.fragment.adapter.FeedAdapter;
import com.gn.codebase.droidnews.fragment.adapter.FeedItemAnimator;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.AesDecryptor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Fragment to display user's favourite news.
 */
public class FeedFavouriteFragment extends Fragment implements QueryHandler.QueryListener
{
    /**
     * This list is handed to the FeedAdapter, and its size is the OFFSET of the next page query,
     * so it must be emptied whenever a new adapter starts again from page one.
     */
    private ArrayList<IndexedFeedItem> items = new ArrayList<IndexedFeedItem>();
    private RecyclerView               recyclerView;
    private FeedAdapter                adapter;
    private LinearLayoutManager        layoutManager;

    // Pagination stuffs
    private boolean loading = false;
    /**
     * Becomes false once a page brings back fewer than 10 rows, which stops the scroll listener
     * from asking for more. The loading flag above is true from loadFavourites until
     * onQueryResult. Together the two flags keep at most one page request in flight.
     */
    private boolean hasMore = true;

    /**
     * The banner is built only when the KEY_NEWS_B preference is set, so each lifecycle method
     * below checks it for null before passing on pause, resume or destroy.
     */
    private AdView adView;


    public FeedFavouriteFragment()
    {
        // required empty public constructor
    }


    public static FeedFavouriteFragment newInstance()
    {
        return new FeedFavouriteFragment();
    }


    /**
     * Queries one page of 10 favourites (favourite = 1), newest first, on a background handler;
     * rows come back in onQueryResult. The OFFSET is the number of favourites the list holds, so
     * rows unfavourited from the list do not shift the next page past rows never shown.
     */
    private void loadFavourites()
    {
        loading = true;
        // A new QueryHandler is made for each page, with this fragment as its listener, so every
        // result arrives in onQueryResult.
        QueryHandler handler = new QueryHandler(getActivity(), this);

        String[] projection =
        {
            "_id",
            "title",
            "link",
            "feed_group",
            "image",
            "timestamp",
            "favourite",
            "full_description"
        };

        // Token 0 and the cookie "favourite" are not read back in onQueryResult. Example: with 20
        // items held, the sort clause ends in LIMIT 10 OFFSET 20 and fetches the third page.
        handler.startQuery(0, "favourite", Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED")), projection, "favourite=?", new String[]
        { "1" }, "timestamp DESC LIMIT 10 OFFSET " + items.size());
    }


    @Override
    public void onQueryResult(int token, Object cookie, Cursor cursor)
    {
        ArrayList<IndexedFeedItem> feeds = null;
        // An empty cursor leaves feeds null, which below clears hasMore and shows the no-feed
        // snackbar.
        if (cursor.getCount() != 0)
        {
            feeds = new ArrayList<IndexedFeedItem>();

            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // Columns go to the setters as written: image goes to setLink, link to setAuthor
                // and full_description to setGuid. Every row is marked favourite because the query
                // selects favourite=1.
                IndexedFeedItem item = new IndexedFeedItem("favourite");
                item.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
                item.setLink(cursor.getString(cursor.getColumnIndex("image")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                item.setAuthor(cursor.getString(cursor.getColumnIndex("link")));
                item.setGuid(cursor.getString(cursor.getColumnIndex("full_description")));
                item.setFavourite(true);

                feeds.add(item);

                cursor.moveToNext();
            }
        }
        // The cursor is closed here on every path before loading is cleared, and clearing loading
        // lets the next page be requested.
        cursor.close();
        loading = false;

        // A page shorter than the page size means there is nothing more to load
        hasMore = feeds != null && feeds.size() == 10;

        // Example: a full page of 10 is appended and keeps hasMore true, and 4 rows are appended
        // and stop paging. A page of 0 rows, even after an earlier full page, only shows the
        // snackbar.
        if (feeds != null && feeds.size() != 0)
            adapter.addItems(feeds);

        else
            Snackbar.make(recyclerView, R.string.snackbar_no_feed, Snackbar.LENGTH_SHORT).show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result other than RESULT_OK removes the adapter row at the position carried in
        // requestCode. RESULT_OK leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK)
        {
            adapter.removeItem(requestCode);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourite_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.feed_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new FeedItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(600);
        recyclerView.getItemAnimator().setRemoveDuration(300);

        // A new view starts from an empty list, since it requests the first page again below.
        items.clear();
        // items was just cleared, so both the adapter and the OFFSET restart at zero for this
        // view.
        adapter = new FeedAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // A swipe in either horizontal direction unfavourites a row, and drags are refused because
        // onMove returns false.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                return false;
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // The row leaves the list at once, and the database write follows in the
                // background through a separate UpdateHandler.
                adapter.removeItem(viewHolder.getAdapterPosition());

                ContentValues values = new ContentValues();
                values.put("favourite", 0);
                // The row URI is the feed content URI plus "/" and the holder's item id, and only
                // the favourite column is set, to 0.
                new UpdateHandler(getActivity(), new UpdateHandler.UpdateCallback()
                {
                    @Override
                    public void onComplete(int token, Object cookie, int result)
                    {
                        // This runs after the update finishes, so the posted first image URL
                        // reflects the list after the removal. FeedGroupFragment receives this
                        // TitledPair and refreshes its favourite tile.
                        ServiceLocator.instance.getMessageBus().post(new TitledPair("favourite", adapter.getFirstImageUrl()));
                    }
                }).startUpdate(0, null, Uri.parse(ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED") + "/" + viewHolder.getItemId()), values, null, null);
            }
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Example: with 10 items, the last fully visible position must be 9, so that 9 + 1
                // equals the count of 10.
                int count = layoutManager.getItemCount();
                // Loads the next page only when the last item is fully visible and the previous
                // page came back full and no page is still loading.
                if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == count && hasMore && !loading)
                {
                    loadFavourites();
                }
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // With no stored key, no banner is built at all.
        String adKey = ServiceLocator.instance.getPrefs().getString("KEY_NEWS_B", null);
        if (adKey != null)
        {
            // A recreated view replaces the banner of the view before it.
            if (adView != null)
                adView.destroy();
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            // The banner stays hidden until onAdLoaded, so an ad that has not loaded takes no room
            // in the layout.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    adView.setVisibility(View.VISIBLE);
                }
            });

            try
            {
                // The stored preference value goes through AesDecryptor before it becomes the ad
                // unit id. Any exception from here through the posted load is swallowed, which
                // leaves the banner hidden or not attached.
                adView.setAdUnitId(AesDecryptor.decrypt(adKey));
                adView.setBackgroundResource(R.color.ripple_material_light);
                ((ViewGroup) recyclerView.getParent()).addView(adView);
                final AdRequest request = new AdRequest.Builder().build();
                // The banner has been added beside the list in the list's parent. loadAd is posted
                // to the banner's queue, so it runs after this method returns.
                adView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adView.loadAd(request);
                    }
                });
            }
            catch (Exception e)
            {
                // ad setup failures are ignored
            }
        }

        // This is the first page for this view. Later pages come only from the scroll listener.
        loadFavourites();

        return view;
    }


    @Override
    public void onDestroy()
    {
        // Releases the banner together with the fragment. When only the view is recreated,
        // onCreateView destroys the old banner instead.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }


    @Override
    public void onPause()
    {
        // The banner is paused before the superclass call and resumed after it in onResume, so it
        // is active only between onResume and onPause.
        if (adView != null)
            adView.pause();
        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}

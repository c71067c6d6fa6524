/*
 * Shows one feed group's items from the content provider, newest first, and grows the list by
 * pages of 10 as the user scrolls. A CursorLoader with LIMIT page*10 reloads the whole window at
 * each page step. After every load, rows without a full description are found and FeedService is
 * asked to fetch them. Pull-to-refresh asks FeedService to reload the group, and this group's
 * LabelValuePair bus event ends the refresh and then either reports no feed or checks descriptions
 * again.
 */
package com.gn.codebase.droidnews.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.adapter.BaseCursorAdapter;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.fragment.adapter.CursorFeedAdapter;
import com.gn.codebase.droidnews.fragment.adapter.FeedItemAnimator;
import com.gn.codebase.droidnews.model.LabelValuePair;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.service.FeedService;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.AesDecryptor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import java.util.HashSet;

/**
 * Fragment to display feeds list under each group.
 */
public class FeedListFragment extends Fragment implements LoaderManager.LoaderCallbacks
{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView       recyclerView;
    private String             groupUrl;
    private LinearLayoutManager layoutManager;
    private BaseCursorAdapter   adapter;

    // Pagination stuffs
    private int     page    = 1;
    /**
     * page counts the pages shown, starting at 1, and each load's LIMIT is page times 10. hasMore
     * stays true only while a load returns that full count.
     */
    private boolean hasMore = true;

    /**
     * Links this fragment instance has already sent to FeedService, so reloads and refresh events
     * do not request the same description twice.
     */
    private HashSet<String>      requestedLinks = new HashSet<String>();
    private AdView adView;


    public FeedListFragment()
    {
        // Required Empty Constructor
    }


    public static FeedListFragment newInstance(String groupUrl)
    {
        // The group URL travels in the arguments bundle, which onCreate reads back.
        FeedListFragment fragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_KEY_GROUP_URL", groupUrl);
        fragment.setArguments(args);

        return fragment;
    }


    // Fetch missing descriptions
    private void fetchMissingDescriptions()
    {
        String[] projection =
        {
            "_id",
            "link",
            "image",
            "full_description"
        };

        String uri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED");
        // This query blocks the calling thread. It uses the same filter and LIMIT as the loader,
        // so it checks the same rows the loader shows.
        Cursor cursor = getActivity().getContentResolver().query(Uri.parse(uri), projection, "feed_group=?", new String[]
        { groupUrl }, "timestamp DESC LIMIT " + page * 10);

        if (cursor.getCount() != 0)
        {
            boolean isFirstUrl = true;

            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String link = cursor.getString(cursor.getColumnIndex("link"));
                String imageUrl = cursor.getString(cursor.getColumnIndex("image"));

                String desc = cursor.getString(cursor.getColumnIndex("full_description"));
                // A row is requested only when its full_description is null and its link is not
                // yet in requestedLinks. The link is recorded right after the service is started.
                if (desc == null && !requestedLinks.contains(link))
                {
                    Intent intent = new Intent(getActivity(), FeedService.class);
                    intent.putExtra(FeedService.GROUP_URL_KEY, groupUrl);
                    intent.putExtra(FeedService.FEED_URL_KEY, link);
                    // Only the cursor's first, newest row can be sent with
                    // FEED_FIRST_CONTENT_TYPE. isFirstUrl drops to false after that row whether or
                    // not it was requested.
                    intent.putExtra(FeedService.TYPE_KEY, isFirstUrl ? FeedService.FEED_FIRST_CONTENT_TYPE : FeedService.FEED_NORMAL_CONTENT_TYPE);
                    getActivity().startService(intent);

                    requestedLinks.add(link);
                }

                isFirstUrl = false;
                cursor.moveToNext();
            }
        }
        cursor.close();
    }


    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
    {
        // Example: on page 2 the window is 20 rows. A load of 20 rows keeps hasMore true, while 17
        // rows mean the group has no more items.
        hasMore = (cursor.getCount() == (page * 10));

        // Descriptions are checked before the adapter receives the new cursor.
        fetchMissingDescriptions();
        adapter.swapCursor(cursor);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor, and onCursorLoaded supplies one. Stable ids let the
        // list keep each row's identity across the cursor swaps that every page step causes.
        adapter = new CursorFeedAdapter(getActivity(), null, 0);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Loader id 0 is the same id that restartLoader uses when paging.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ServiceLocator.instance.getMessageBus().register(this);
        if (getArguments() != null)
            groupUrl = getArguments().getString("EXTRA_KEY_GROUP_URL");
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String[] projection =
        {
            "_id",
            "title",
            "link",
            "feed_group",
            "description",
            "full_description",
            "image",
            "timestamp",
            "favourite"
        };

        String uri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED");

        // page is read when the loader is created, so a restartLoader after page++ builds a loader
        // with the larger LIMIT.
        return new CursorLoader(getActivity(), Uri.parse(uri), projection, "feed_group=?", new String[]
        { groupUrl }, "timestamp DESC LIMIT " + page * 10);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_feed_list, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Both the group and feed URL extras carry the group URL, with FEED_LIST_TYPE. The
                // spinner keeps turning until responseToGroupUpdate sees this group.
                Intent intent = new Intent(getActivity(), FeedService.class);
                intent.putExtra(FeedService.GROUP_URL_KEY, groupUrl);
                intent.putExtra(FeedService.FEED_URL_KEY, groupUrl);
                intent.putExtra(FeedService.TYPE_KEY, FeedService.FEED_LIST_TYPE);
                getActivity().startService(intent);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.feed_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new FeedItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(600);
        recyclerView.getItemAnimator().setRemoveDuration(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                int count = layoutManager.getItemCount();
                // hasMore, recomputed when each load finishes, is the only gate here. Example:
                // with 10 rows shown, reaching position 9 moves page to 2 and restarts the loader
                // for 20 rows.
                if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == count && hasMore)
                {
                    page++;
                    getLoaderManager().restartLoader(0, null, FeedListFragment.this);
                }
            }
        });

        // The banner setup matches the favourites list, except that the banner is added to the
        // refresh layout's parent. Setup exceptions are swallowed and leave the banner hidden.
        String adKey = ServiceLocator.instance.getPrefs().getString("KEY_NEWS_B", null);
        if (adKey != null)
        {
            // A recreated view replaces the banner of the view before it.
            if (adView != null)
                adView.destroy();
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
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
                adView.setAdUnitId(AesDecryptor.decrypt(adKey));
                adView.setBackgroundResource(R.color.ripple_material_light);
                ((ViewGroup) refreshLayout.getParent()).addView(adView);
                final AdRequest request = new AdRequest.Builder().build();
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

        return view;
    }


    @Override
    public void onDestroy()
    {
        if (adView != null)
            adView.destroy();

        // After unregistering from the bus, cancel is called with this group URL on the shared
        // ImageFacade.
        ServiceLocator.instance.getMessageBus().unregister(this);
        ((ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT")).cancel(groupUrl);
        super.onDestroy();
    }


    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // These are raw loader callbacks, and data is the Cursor from the CursorLoader made in
        // onCreateLoader.
        onCursorLoaded(loader, (Cursor) data);
    }


    @Override
    public void onLoaderReset(Loader loader)
    {
        // On reset, the adapter lets go of the loader's cursor.
        adapter.changeCursor(null);
    }


    @Override
    public void onPause()
    {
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


    @Subscribe
    public void responseToGroupUpdate(LabelValuePair pair)
    {
        // Only events for this fragment's group count, and every such event stops the refresh
        // spinner.
        if (pair.getFirst().equals(groupUrl))
        {
            refreshLayout.setRefreshing(false);
            // A null second value shows the no-feed snackbar. Otherwise the refreshed rows may
            // lack descriptions, so they are checked again.
            if (pair.getSecond() == null)
                Snackbar.make(recyclerView, R.string.snack_bar_no_feed, Snackbar.LENGTH_SHORT).setAction(null, null).show();
            else
                fetchMissingDescriptions();
        }
    }
}

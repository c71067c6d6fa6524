/*
 * Shows one grid tile per feed group plus a favourites tile, each built from the newest row of its
 * group, and opens a group's list when its tile is picked. onCreateView sends one token-0 query
 * per FeedConfig URL and one for favourite=1, each with its group key as the cookie. onQueryResult
 * gathers the resulting tiles and creates the GroupAdapter once their count reaches
 * FeedConfig.titles.length. Bus events, received from onCreate until onDestroy, open a list,
 * update a tile's state, or start a token-1 query that refreshes one tile.
 */
package com.gn.codebase.droidnews.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.decoration.OffsetDecoration;
import com.gn.codebase.data.query.QueryHandler;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.db.FeedEntry;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.fragment.adapter.FeedItemAnimator;
import com.gn.codebase.droidnews.fragment.adapter.GroupAdapter;
import com.gn.codebase.droidnews.model.IntHolder;
import com.gn.codebase.droidnews.model.LabelValuePair;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.net.manager.ImageManager;
import com.gn.codebase.droidnews.data.FeedNotificationScheduler;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.ScreenSizeUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Fragment to display feed groups.
 */
public class FeedGroupFragment extends Fragment implements QueryHandler.QueryListener
{
    private QueryHandler           queryHandler;
    private RecyclerView           recyclerView;
    private GroupAdapter           groupAdapter;
    /**
     * Holds the tiles gathered from token-0 results. Its size decides when the adapter is built,
     * so it is cleared before each new round of queries.
     */
    private ArrayList<FeedEntry> groups = new ArrayList<FeedEntry>();


    public FeedGroupFragment()
    {
        // required empty public constructor
    }


    public static FeedGroupFragment newInstance()
    {
        return new FeedGroupFragment();
    }


    @Override
    public void onQueryResult(int token, Object cookie, Cursor cursor)
    {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded())
            return;

        // The cookie is the group key passed to startQuery: either a FeedConfig URL, or
        // "favourite" for the favourites tile.
        String groupUrl = (String) cookie;
        String imageUrl = null;
        String link = null;
        // A group with no rows leaves both the image URL and the link null, and its tile is built
        // without them.
        if (cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                imageUrl = cursor.getString(cursor.getColumnIndex("image"));
                link = cursor.getString(cursor.getColumnIndex("link"));
            }
        }
        cursor.close();

        // Token 0 builds new tiles. Token 1, sent by responseToGroupUpdate, refreshes an existing
        // tile in the adapter by its group key.
        if (token == 0)
        {
            // The name holds the group key, which a tile selection later sends as the group URL
            // extra. The url field holds the title looked up in FeedConfig.titleByUrl, and the
            // image and link go to the item's setLink and setAuthor.
            FeedEntry groupItem = new FeedEntry();
            groupItem.setName(groupUrl);
            groupItem.setUrl(FeedConfig.titleByUrl.get(groupUrl));
            groupItem.setItem(new FeedItem(groupUrl));
            groupItem.getItem().setLink(imageUrl);
            groupItem.getItem().setAuthor(link);
            groups.add(groupItem);

            // The check is for equality, so the adapter is built once per round. On a fresh
            // fragment, groupAdapter stays null until this point.
            if (groups.size() == FeedConfig.titles.length)
            {
                // Tile thumbnail height is half the screen width, to match the two-column grid,
                // times ImageManager.thumbnailHeightRatio, truncated to int.
                groupAdapter = new GroupAdapter(this, groups, (int) (ScreenSizeUtil.getHalfScreenWidth(getActivity()) * ImageManager.thumbnailHeightRatio));
                recyclerView.setAdapter(groupAdapter);
                groupAdapter.notifyItemRangeInserted(0, groups.size());
            }
        }

        else if (token == 1)
            groupAdapter.updateGroup(groupUrl, link, imageUrl);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment registers here and unregisters in onDestroy, so bus events reach it for its
        // whole life, even while no view exists.
        ServiceLocator.instance.getMessageBus().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_feed_group, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The grid has two columns, and OffsetDecoration adds the grid_spaceing gap around each
        // tile.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setItemAnimator(new FeedItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.setLayoutManager(manager);

        int space = getResources().getDimensionPixelSize(R.dimen.grid_spaceing);
        recyclerView.addItemDecoration(new OffsetDecoration(space));

        // Set up feed notifications when enabled (enabled by default)
        if (ServiceLocator.instance.getPrefs().getBoolean("KEY_FEED_NEED_NOTIFICATION", true))
            new FeedNotificationScheduler(getActivity().getApplicationContext()).startNotificationAlarm();

        // A new view gets its tiles anew from the token-0 results below.
        groups.clear();
        // LIMIT 1 with timestamp DESC fetches only the newest row of each group, which supplies
        // the tile's image and link.
        queryHandler = new QueryHandler(getActivity(), this);
        String[] projection =
        {
            "_id", "link", "image"
        };

        String uri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED");
        for (int i = 0; i < FeedConfig.urls.length; i++)
            queryHandler.startQuery(0, FeedConfig.urls[i], Uri.parse(uri), projection, "feed_group=?", new String[]
            { FeedConfig.urls[i] }, "timestamp DESC LIMIT 1");

        // The favourites tile uses the same query shape, filtered on favourite=1, with "favourite"
        // as its cookie.
        queryHandler.startQuery(0, "favourite", Uri.parse(uri), projection, "favourite=?", new String[]
        { "1" }, "timestamp DESC LIMIT 1");

        return view;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops bus callbacks once the fragment is gone, and then the shared
        // ImageFacade from the service locator is cleared.
        ServiceLocator.instance.getMessageBus().unregister(this);
        ((ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT")).clear();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Subscribe
    public void responseToFeedGroupSelection(IntHolder index)
    {
        // index.value is a position in the adapter's groups. The tile's name is sent under
        // EXTRA_KEY_GROUP_URL, the same key FeedListFragment uses for its argument.
        Intent intent = new Intent(getActivity(), FeedListActivity.class);
        intent.putExtra("EXTRA_KEY_GROUP_URL", groupAdapter.getGroups().get(index.value).getName());
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.pull_up_in, R.anim.scale_out);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }


    @Subscribe
    public void responseToGroupFirstFeedUpdate(TitledPair tp)
    {
        // Only events with a non-null second value reach the adapter. The first value names the
        // group, as "favourite" does when FeedFavouriteFragment posts it.
        if (tp.getSecond() != null)
            groupAdapter.updateGroupState(tp.getFirst(), tp.getSecond());
    }


    @Subscribe
    public void responseToGroupUpdate(LabelValuePair pair)
    {
        // A null second value, which FeedListFragment reports as no feed, sends no query.
        // Otherwise the group's newest row is read again under token 1, with the group key as the
        // cookie.
        if (pair.getSecond() != null)
        {
            String[] projection =
            {
                "_id", "link", "image"
            };

            String[] whereArgs =
            { pair.getFirst() };
            String uri = ServiceLocator.instance.getDbUri().get("CONTENT_URI_KEY_FEED");

            queryHandler.startQuery(1, pair.getFirst(), Uri.parse(uri), projection, "feed_group=?", whereArgs, "timestamp DESC LIMIT 1");
        }
    }

}

package com.gn.codebase.droidnews.fragment.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the feed lists; each list sets its own add and remove durations.
 */
public class FeedItemAnimator extends DefaultItemAnimator {
}

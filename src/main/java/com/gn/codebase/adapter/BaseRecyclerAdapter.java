package com.gn.codebase.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter base for lists held in memory.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}

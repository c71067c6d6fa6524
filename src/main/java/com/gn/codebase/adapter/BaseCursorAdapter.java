/*
 * Adapts a Cursor to a RecyclerView: each position is reached by moving the one shared cursor to
 * that row, and binding, counting and ids all go through getItem. swapCursor is the only place the
 * cursor changes, so it also moves the content observer and refreshes the cached _id column index.
 * changeCursor is swapCursor plus closing of the replaced cursor.
 */
package com.gn.codebase.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor. Rows are counted and identified by the cursor's _id column.
 * With FLAG_REGISTER_CONTENT_OBSERVER, a change of the cursor's content calls onContentChanged.
 */
public abstract class BaseCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 2;

    protected Context context;
    private Cursor cursor;
    private int idColumn;
    private ContentObserver observer;

    public BaseCursorAdapter(Context context, Cursor cursor, int flags) {
        this.context = context;
        // Bit test, so other bits in flags are ignored; without this bit onContentChanged is never
        // called.
        if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) != 0) {
            // new Handler() binds to the constructing thread's looper, so change callbacks arrive
            // on that thread and the adapter must be built on a looper thread.
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
        }
        // The field starts null, so a null cursor here equals it and the swap returns early
        // without notifying.
        swapCursor(cursor);
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor);

    protected abstract void onContentChanged();

    /**
     * Returns the cursor moved to the given position, or null without a cursor.
     */
    public Object getItem(int position) {
        // Every position returns the same cursor object, sitting on the last row moved to, so read
        // it before the next getItem.
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // getItem has just moved the cursor, so getLong reads that row's _id; position 3 reads row
        // 3's id.
        return getItem(position) == null ? RecyclerView.NO_ID : cursor.getLong(idColumn);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) != null) {
            // bindViewHolder gets the cursor already moved to this position.
            bindViewHolder(holder, cursor);
        }
    }

    /**
     * Replaces the cursor and returns the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor returns null, so changeCursor with the same cursor closes
        // nothing.
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        if (old != null && observer != null) {
            old.unregisterContentObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            // Looked up once per cursor; a cursor lacking an _id column makes the swap throw.
            idColumn = cursor.getColumnIndexOrThrow("_id");
            if (observer != null) {
                cursor.registerContentObserver(observer);
            }
        }
        notifyDataSetChanged();
        return old;
    }

    /**
     * Replaces the cursor and closes the old one.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }
}

/*
 * Drives the app's feed-item content provider through the ContentResolver, both on the table URI
 * AppHost.FEEDS and on row URIs that append an id. Each test starts from an empty table, which is
 * why the first insert gets id 1. A row URI narrows any caller selection to that id, so a row that
 * fails the selection is left untouched. A bulk insert with one bad row stores none of its rows.
 * URIs the provider does not match throw IllegalArgumentException.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StandaloneContentProvider on the whole feed_info table and on one row. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A null group leaves feed_group unset. That makes the row invalid and drives the rollback
     * test.
     */
    private static ContentValues row(String group, String title) {
        ContentValues values = new ContentValues();
        if (group != null) {
            values.put("feed_group", group);
        }
        values.put("title", title);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        // Empty args become null selection arguments. The cursor is closed by the try block after
        // its rows are counted.
        try (Cursor cursor = resolver.query(uri, new String[] {"_id"}, selection, args.length == 0 ? null : args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void queryInsertBulkInsertUpdateAndDeleteOnTheTableAndOnARow() {
        Uri one = resolver.insert(AppHost.FEEDS, row("g", "one"));
        assertEquals(AppHost.FEEDS + "/1", one.toString());
        assertEquals(2, resolver.bulkInsert(AppHost.FEEDS, new ContentValues[] {row("g", "two"), row("h", "three")}));
        assertEquals(3, count(AppHost.FEEDS, null));
        assertEquals(2, count(AppHost.FEEDS, "feed_group=?", "g"));

        try (Cursor cursor = resolver.query(one, new String[] {"title"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("one", cursor.getString(0));
        }
        // The row URI limits the update to id 1, so "one" becomes "first" and the other g row
        // stays "two".
        assertEquals(1, resolver.update(one, row("g", "first"), null, null));
        // Trace: "first" and "two" are still in group g, so 2 rows move to h. Row 1 is then
        // deleted (1), and h holds "two" and "three", so deleting h gives 2 and leaves the table
        // empty.
        assertEquals(2, resolver.update(AppHost.FEEDS, row("h", "moved"), "feed_group=?", new String[] {"g"}));
        assertEquals(1, resolver.delete(one, null, null));
        assertEquals(2, resolver.delete(AppHost.FEEDS, "feed_group=?", new String[] {"h"}));
        assertEquals(0, count(AppHost.FEEDS, null));
    }

    @Test
    public void rowUrisAddTheIdToTheCallersSelection() {
        Uri one = resolver.insert(AppHost.FEEDS, row("g", "one"));
        resolver.insert(AppHost.FEEDS, row("g", "two"));
        assertEquals(1, count(one, "feed_group=?", "g"));
        // Row 1 is titled "one", so id=1 AND title='two' matches nothing.
        assertEquals(0, count(one, "title=?", "two"));
        // The selection fails, so row 1 keeps group g and title "one", as the next update proves.
        assertEquals(0, resolver.update(one, row("x", "y"), "title=?", new String[] {"two"}));
        assertEquals(1, resolver.update(one, row("g", "uno"), "title=?", new String[] {"one"}));
        assertEquals(0, resolver.delete(one, "title=?", new String[] {"two"}));
        assertEquals(2, count(AppHost.FEEDS, null));
    }

    @Test
    public void badRowRollsBackTheWholeBulkInsertAndUnknownUrisAreRefused() {
        // The first row is not kept either, so the whole batch runs as one transaction that is
        // rolled back.
        assertThrows(SQLException.class, () -> resolver.bulkInsert(AppHost.FEEDS, new ContentValues[] {row("g", "ok"), row(null, "no group")}));
        assertEquals(0, count(AppHost.FEEDS, null));

        Uri unknown = Uri.parse("content://com.gn.droidnews.standalone.provider/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Inserts are accepted only on the table URI; a row URI is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.withAppendedPath(AppHost.FEEDS, "7"), row("g", "t")));
        assertThrows(IllegalArgumentException.class, () -> resolver.bulkInsert(unknown, new ContentValues[0]));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, row("g", "t"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}

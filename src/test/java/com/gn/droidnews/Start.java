/*
 * Launches the app through AppHost against the local feed-site server and waits for it to settle.
 * It then prints one line per laid-out tile of the main grid: the tile's label, whether its image
 * is still the gradient resource or a picture, and the newest stored item of its group. Finally it
 * draws the window into a bitmap and writes it as a PNG. NATIVE graphics mode makes that drawing
 * produce real pixels, and the qualifiers fix a 360 by 800 dp screen.
 */
package com.gn.droidnews;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.fragment.adapter.GroupAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubsites.FeedSitesServer;

/**
 * The README's start: the app launched in its host as Android would launch it, against the
 * feed-site stand-in, run until it settles; prints the main screen and writes it to
 * target/main-screen.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

    @Test
    public void start() throws Exception {
        FeedSitesServer.useAsProxy();
        AppHost host = new AppHost();
        Activity activity = host.launch();
        host.settle();

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        System.out.println();
        System.out.println(activity.getTitle() + " - " + activity.getClass().getSimpleName() + ", " + grid.getChildCount() + " tiles:");
        // getChildCount counts only the tiles laid out on screen, not every group in the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            GroupAdapter.GroupViewHolder tile = (GroupAdapter.GroupViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            // Drawables loaded from the same resource share one ConstantState. An equal state
            // therefore means the tile still shows its gradient and no picture has replaced it.
            boolean gradient = tile.imageView.getDrawable().getConstantState()
                    == activity.getDrawable(tile.getGradientResId()).getConstantState();
            // The group is found by adapter position rather than by child index.
            String group = ((GroupAdapter) grid.getAdapter()).getGroups().get(tile.getAdapterPosition()).getName();
            System.out.printf("  %-11s %-9s %s%n", tile.nameText.getText(), gradient ? "gradient" : "picture", newestItem(activity, group));
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /** The tile's newest stored item: its link, picture and the length of its article text. */
    private static String newestItem(Activity activity, String group) {
        // The favourite tile selects rows by their favourite flag, since it is not a feed group.
        boolean favourite = group.equals("favourite");
        try (Cursor row = activity.getContentResolver().query(AppHost.FEEDS,
                new String[] {"link", "image", "full_description"}, favourite ? "favourite=?" : "feed_group=?",
                new String[] {favourite ? "1" : group}, "timestamp DESC LIMIT 1")) {
            // A group with no stored rows yields an empty cursor.
            if (!row.moveToFirst()) {
                return "(no stored item)";
            }
            // A null full_description means the article page was never fetched.
            String article = row.getString(2);
            return row.getString(0) + "  picture: " + row.getString(1)
                    + "  article: " + (article == null ? "not fetched" : article.length() + " chars");
        }
    }
}

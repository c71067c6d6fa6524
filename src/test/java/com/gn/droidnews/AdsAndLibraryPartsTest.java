/*
 * Checks the ad paths and the shared screens other apps host. The first test starts the real
 * screens with stored ad ids that fail to decrypt and expects no ad view and no recorded
 * interstitial time. The second hosts the promotion fragment with and without an ad unit and
 * follows a tap to the store intent. The third shows a full-screen dialog and draws its shadow
 * frame into a bitmap.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gn.codebase.customview.DrawShadowFrameLayout;
import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.fragment.FullScreenFragment;
import com.gn.codebase.fragment.PromotionFragment;
import com.gn.codebase.util.ServiceLocator;
import com.gn.droidnews.activity.MainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The ads through the stand-in, and the library parts other programs host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsAndLibraryPartsTest {

    /**
     * Depth-first search of the view tree for the first AdView, or null.
     */
    private static AdView findAd(View root) {
        return (AdView) AppHost.findView(root, view -> view instanceof AdView);
    }

    @Test
    public void encryptedAdIdsThatCannotBeDecryptedLeaveTheScreensWithoutAds() throws Exception {
        // Both encrypted ids must be stored before any screen starts, or the no-ad result would
        // prove nothing.
        assertNotNull(ServiceLocator.instance.getPrefs().getString("KEY_NEWS_B", null));
        assertNotNull(ServiceLocator.instance.getPrefs().getString("KEY_NEWS_I", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The interstitial time is still unset after the main screen ran, so no interstitial
        // loaded.
        assertEquals(0L, ServiceLocator.instance.getPrefs().getLong("KEY_ADS_NEWS_INTERSTITIAL_TIME", 0L));
        assertFalse(main.isFinishing());

        for (String group : new String[] {FeedConfig.urls[0], "favourite"}) {
            // A favourite item in the first group gives both the group list and the favourite list
            // a row to show.
            AppHost.insertItem(FeedConfig.urls[0], "Kept", "http://www.gsmarena.com/kept.php", "", "<p>K</p>", 1000L, true);
            FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, new Intent().putExtra("EXTRA_KEY_GROUP_URL", group)).setup().get();
            RecyclerView rows = list.findViewById(R.id.feed_list);
            // Waits until the list has filled, so the screen's loading is done before the ad
            // check.
            AppHost.idleUntil(() -> rows.getAdapter().getItemCount() > 0);
            assertNull(findAd(list.getWindow().getDecorView()));
        }
    }

    @Test
    public void promotionListsTheAppsAddsTheBannerAndOpensAStorePage() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once; the idle then runs the work it posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PromotionFragment.newInstance("ad-unit")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("More apps", host.getTitle());
        RecyclerView list = host.findViewById(com.gn.codebase.R.id.list);
        // Position 0 holds the first entry of promotion_names.
        View entry = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Droid News", ((TextView) entry).getText().toString());
        AdView banner = findAd(host.getWindow().getDecorView());
        // With an ad unit the banner is in the tree but hidden.
        assertEquals(View.GONE, banner.getVisibility());

        entry.performClick();
        // Robolectric records started intents without throwing, so the market intent is the one
        // recorded.
        assertEquals("market://details?id=com.gn.droidnews", shadowOf(host).getNextStartedActivity().getDataString());

        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PromotionFragment.newInstance(null)).commitNow();
        // A null ad unit leaves the banner out entirely.
        assertNull(findAd(other.getWindow().getDecorView()));
    }

    /**
     * Minimal FullScreenFragment: a fixed title, one text view added to the inherited
     * contentLayout, and clicks recorded for the test.
     */
    public static class SampleDialog extends FullScreenFragment {
        View clicked;

        @Override
        protected String getTitle() {
            return "Sample";
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            TextView body = new TextView(getContext());
            body.setText("Body");
            // contentLayout is used only after super.onCreateDialog has set it.
            contentLayout.addView(body);
            return dialog;
        }

        @Override
        public void onClick(View view) {
            clicked = view;
        }
    }

    @Test
    public void fullScreenDialogShowsTitleCloseIconContentAndShadow() {
        FragmentActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SampleDialog fragment = new SampleDialog();
        fragment.show(host.getSupportFragmentManager(), "sample");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        Toolbar toolbar = dialog.findViewById(com.gn.codebase.R.id.toolbar);
        assertEquals("Sample", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(AppHost.showsText(dialog.findViewById(com.gn.codebase.R.id.content), "Body"));

        View close = null;
        // Takes the toolbar's ImageButton child, its navigation (close) button; if there were
        // several, the last would win.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                close = toolbar.getChildAt(i);
            }
        }
        close.performClick();
        // The close button's click reaches the fragment's onClick.
        assertEquals(close, fragment.clicked);

        DrawShadowFrameLayout frame = dialog.findViewById(com.gn.codebase.R.id.frame_content);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.WHITE);
        // Laid out by hand to 40×40 so draw has a width for the shadow bounds.
        frame.layout(0, 0, 40, 40);
        frame.draw(new Canvas(drawn));
        // Row 0 lies in the shadow, so its red falls below 255 on white; row 30 lies past the 4 dp
        // shadow at ordinary densities and stays white.
        assertTrue(Color.red(drawn.getPixel(20, 0)) < 255);
        assertEquals(Color.WHITE, drawn.getPixel(20, 30));
    }
}

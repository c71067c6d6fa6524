/*
 * Plays Android's part for the app under Robolectric. The constructor reaches the app's Volley
 * request queue through private fields and counts requests in flight. settle alternates between
 * running pending services and idling the main looper until three rounds in a row start nothing
 * and leave no request pending. The static helpers insert rows through the provider, search view
 * trees, wait on conditions and recreate fragment views.
 */
package com.gn.droidnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gn.codebase.util.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Does under Robolectric what Android does for the app: starts the launcher activity named in the
 * manifest, runs each service the app starts (one instance per class until it stops itself), and
 * turns the main looper until the app's HTTP requests are all delivered.
 */
public final class AppHost {
    /**
     * Provider Uri of the feed table that insertItem writes to.
     */
    public static final Uri FEEDS = Uri.parse("content://com.gn.droidnews.standalone.provider/feed_info");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class name, reused until that service stops itself.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Raised on each queued event and lowered on each finished one; settle waits for it to reach
     * zero.
     */
    private final AtomicInteger requestsInFlight = new AtomicInteger();
    /**
     * Shared by all services, so each startCommand gets a fresh id: 1, 2, 3 and on.
     */
    private int startId;

    public AppHost() {
        try {
            // The path HTTP_CLIENT, then manager, then requestQueue follows private fields of the
            // app's classes; if one is renamed, construction throws IllegalStateException.
            Object facade = ServiceLocator.instance.get("HTTP_CLIENT");
            Object manager = field(facade, facade.getClass(), "manager");
            RequestQueue queue = (RequestQueue) field(manager, manager.getClass(), "requestQueue");
            // Build the host before the app queues requests: a finish without its queue event
            // leaves the count below zero, and settle then never sees zero.
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    requestsInFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    requestsInFlight.decrementAndGet();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of a field that type declares and the app's code keeps private. */
    public static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields that type itself declares, so callers pass the
        // declaring class rather than a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Starts the activity that the manifest names for the launcher. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the services started since the last call; returns whether there were any. */
    public boolean runStartedServices() throws ClassNotFoundException {
        boolean any = false;
        Intent intent;
        // Polled on every turn, so services started during an earlier startCommand run in the same
        // call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            // A service that stopped itself is replaced by a fresh instance, as Android would
            // create one.
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(type, intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        return any;
    }

    /** Runs started services and the main looper until nothing is pending or in flight. */
    public void settle() throws Exception {
        int quiet = 0;
        long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        // Ends after three consecutive quiet rounds or 60 s of wall time, whichever comes first;
        // the timeout returns without failing.
        while (quiet < 3 && System.nanoTime() < deadline) {
            boolean started = runStartedServices();
            // 50 ms of looper time per round runs posted and delayed main-thread work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (requestsInFlight.get() > 0) {
                // Real sleep gives Volley's background threads time, which idling the looper does
                // not.
                Thread.sleep(10);
            }
            // Any started service or pending request resets quiet to 0; quiet, quiet, busy, quiet,
            // quiet, quiet ends after six rounds.
            quiet = !started && requestsInFlight.get() == 0 ? quiet + 1 : 0;
        }
        // A final 500 ms flushes delayed work posted by the last deliveries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Destroys and recreates the view of the fragment in the activity's container, as a host may. */
    public static void recreateView(FragmentActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detach destroys the fragment's view and attach builds it anew; commitNow finishes each
        // step before returning.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
    }

    /** Stores one feed item through the app's provider; returns its id. */
    public static int insertItem(String group, String title, String link, String image, String article, long timestamp, boolean favourite) {
        ContentValues values = new ContentValues();
        values.put("feed_group", group);
        values.put("title", title);
        values.put("link", link);
        values.put("image", image);
        values.put("full_description", article);
        values.put("timestamp", timestamp);
        values.put("favourite", favourite ? 1 : 0);
        // The returned Uri ends in the new row id, parsed as an int; a non-numeric segment would
        // throw.
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(FEEDS, values);
        return Integer.parseInt(row.getLastPathSegment());
    }

    /** The first view under root, root included, that matches, or null. */
    public static View findView(View root, Predicate<View> matches) {
        // Pre-order and depth-first: a matching parent wins over its children, and earlier
        // children over later ones.
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a TextView under root shows the text, as a snackbar's does. */
    public static boolean showsText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        return findView(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText())) != null;
    }

    /** Turns the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        // Each turn idles 20 ms of looper time and sleeps 5 ms so background threads can run; the
        // 10 s limit is wall time.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}

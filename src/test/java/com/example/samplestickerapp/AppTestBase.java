/*
 * Shared setup and helpers for the list-screen tests. Before each test, the backend and WhatsApp
 * classes are started. Helpers launch the activity, trigger a pull to refresh, and poll the main
 * looper until a condition holds.
 */
package com.example.samplestickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.stubs.BackendStandIn;
import com.example.stubs.WhatsAppStandIn;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend and WhatsApp stand-ins, and launches the list screen as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startStandIns() throws Exception {
        BackendStandIn.start();
        WhatsAppStandIn.install();
    }

    static StickerPackListActivity launch() {
        return start().get();
    }

    static ActivityController<StickerPackListActivity> start() {
        // setup runs create, start and resume and makes the window visible. Idling then runs
        // whatever those steps posted.
        ActivityController<StickerPackListActivity> controller = Robolectric.buildActivity(StickerPackListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Launches the list with the battery prompt already asked, and fills it from the backend. */
    static ActivityController<StickerPackListActivity> startRefreshed() throws InterruptedException {
        // With bat_opt set, the launch skips the first-run battery dialog that would otherwise
        // cover the list.
        Hawk.put("bat_opt", true);
        ActivityController<StickerPackListActivity> controller = start();
        pullToRefresh(controller.get());
        // Two rows appear once the backend's answer has been stored and bound.
        waitFor(() -> list(controller.get()).getChildCount() == 2);
        return controller;
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, since the awaited work may run on real threads outside the
        // looper.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs any main-thread callbacks that work has posted, before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep hands time to background threads instead of spinning.
            Thread.sleep(10);
        }
    }

    /** Pulls the list down, as a swipe would. */
    static void pullToRefresh(StickerPackListActivity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // setRefreshing only shows the spinner and never calls the listener. The private mListener
        // is therefore read and called, as a real swipe would do.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    static RecyclerView list(StickerPackListActivity activity) {
        return activity.findViewById(R.id.sticker_pack_list);
    }
}

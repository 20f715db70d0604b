package com.example.samplestickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.google.android.gms.ads.AdView;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


public class ListScreenTest extends AppTestBase {

    /**
     * Store listing prefix; the package name is appended to it.
     */
    static final String STORE_LISTING = "market://details?id=";

    @Test
    public void batteryDialogShowsOnTheFirstLaunchOnlyAndYesAsksTheSystem() {
        StickerPackListActivity activity = launch();
        // The dialog is posted with a delay, which one second of looper time covers.
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bat_positive_btn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request names this app's package as its data.
        assertEquals("package:" + activity.getPackageName(), request.getDataString());

        // Cleared so the second check cannot see the first launch's dialog.
        ShadowDialog.reset();
        // The first launch recorded that the dialog was shown, so a second launch shows none.
        launch();
        idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lastRowRatesThenShares() throws Exception {
        StickerPackListActivity activity = startRefreshed().get();
        View last = list(activity).getChildAt(1);
        // Only the last row shows the rating container.
        assertEquals(View.GONE, list(activity).getChildAt(0).findViewById(R.id.ratingscontainer).getVisibility());
        last.findViewById(R.id.ratenow).performClick();
        assertEquals(STORE_LISTING + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating hides the rating part and reveals the share part.
        assertEquals(View.VISIBLE, last.findViewById(R.id.shareContainer).getVisibility());

        // Deleting the rated flag and rebinding brings the rating container back.
        Hawk.delete("rated_v5");
        list(activity).getAdapter().notifyDataSetChanged();
        waitFor(() -> list(activity).getChildAt(1).findViewById(R.id.ratingscontainer).getVisibility() == View.VISIBLE);
        View rebound = list(activity).getChildAt(1);
        // Rate later starts no activity but still hides the container.
        rebound.findViewById(R.id.ratelater).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, rebound.findViewById(R.id.ratingscontainer).getVisibility());

        rebound.findViewById(R.id.sharebtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose text is the Play listing for this
        // package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    static StickerPackListActivity showNativeAd(StickerPackListActivity activity) throws Exception {
        // Marking the app exempt from battery optimizations makes the native ad show after an add
        // instead of the battery dialog.
        shadowOf((PowerManager) activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        AddPackTest.addFirstPack(activity);
        idleFor(300);
        // The list's main view is hidden while the ad covers the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.list_mainview_rl).getVisibility());
        return activity;
    }

    @Test
    public void nativeAdShowsAfterAnAddWhenExemptAndCloseAndBackHideIt() throws Exception {
        StickerPackListActivity activity = showNativeAd(startRefreshed().get());
        assertEquals("Stand-in ad", ((TextView) activity.findViewById(R.id.ad_headline)).getText().toString());
        // The body view keeps its space while hidden, but the icon view is removed from the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_app_icon).getVisibility());
        // The first back press closes the ad and keeps the activity; only the second one finishes
        // it.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_mainview_rl).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        StickerPackListActivity again = showNativeAd(launch());
        // The close button restores the list and removes the ad layout.
        again.findViewById(R.id.nativead_close_btn).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.list_mainview_rl).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.list_nativeadview_rl).getVisibility());
    }

    @Test
    public void forceUpdateDialogOpensTheStoreAndFinishes() {
        // A message stored under forceupdate_16 makes the launch show it in a dialog.
        Hawk.put("forceupdate_16", "Please update the app");
        StickerPackListActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please update the app", ((TextView) dialog.findViewById(R.id.dialog_updatetxt)).getText().toString());
        // OK opens the store listing and finishes the activity.
        dialog.findViewById(R.id.dialog_okbtn).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(STORE_LISTING));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchExtrasOpenTheUrlOrFetchThePacks() throws Exception {
        // A url extra opens that address and finishes the activity at once.
        StickerPackListActivity opened = Robolectric.buildActivity(StickerPackListActivity.class,
                new Intent().putExtra("url", "https://stickers.example/news")).setup().get();
        assertEquals("https://stickers.example/news", shadowOf(opened).getNextStartedActivity().getDataString());
        assertTrue(opened.isFinishing());

        // An action extra of NewSticker fetches the packs without a pull to refresh.
        StickerPackListActivity fetching = Robolectric.buildActivity(StickerPackListActivity.class,
                new Intent().putExtra("action", "NewSticker")).setup().get();
        waitFor(() -> list(fetching).getChildCount() == 2);
    }

    @Test
    public void bannerLoadsAndTheTopicIsSubscribed() {
        StickerPackListActivity activity = launch();
        AdView banner = activity.findViewById(R.id.banner_adview);
        // The banner's first child shows the text Ad, and the first FirebaseMessaging log line is
        // the subscription to topic v14.
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals("subscribed to topic v14", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }
}

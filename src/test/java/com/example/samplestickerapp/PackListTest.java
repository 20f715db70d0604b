package com.example.samplestickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.samplestickerapp.data.StickerPackStore;
import com.example.stubs.BackendStandIn;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PackListTest extends AppTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storedPackShowsAsRowWithTitleAndDownloads() throws Exception {
        // org.json accepts the unquoted keys and single quotes here. The pack is stored before
        // launch, so its row appears without any refresh.
        StickerPackStore.storePacks(new JSONArray("[{identifier: 'p', name: 'Stored pack', publisher: 'me', downloads: 1500,"
                + " stickers: [{image_file: '1.png', emojis: []}]}]"));
        StickerPackListActivity activity = launch();

        View row = list(activity).getChildAt(0);
        assertEquals("Stored pack", text(row, R.id.sticker_pack_title));
        // 1500 formats as 1.5K, and the row adds "+ downloads" after it.
        assertEquals("1.5K+ downloads", text(row, R.id.sticker_pack_downloads));
    }

    @Test
    public void pullToRefreshFillsTheListFromTheBackend() throws Exception {
        StickerPackListActivity activity = launch();
        pullToRefresh(activity);
        waitFor(() -> list(activity).getChildCount() == 2);

        View row = list(activity).getChildAt(0);
        assertEquals("Classic Tamil", text(row, R.id.sticker_pack_title));
        assertEquals("10+ downloads", text(row, R.id.sticker_pack_downloads));
        assertEquals("Comedy Lines", text(list(activity).getChildAt(1), R.id.sticker_pack_title));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh)).isRefreshing());
        // One pull so far, counted under this Hawk key.
        assertEquals(1, (int) Hawk.get("pulldowncount_v5"));
        LinearLayout previews = row.findViewById(R.id.sticker_packs_list_item_image_list);
        waitFor(() -> previews.getChildCount() == 3 && ((SimpleDraweeView) previews.getChildAt(0)).getHierarchy().hasImage());
    }

    @Test
    public void failedRefreshShowsTheInternetToastAndStopsTheSpinner() throws Exception {
        StickerPackListActivity activity = launch();
        BackendStandIn.stop();
        try {
            pullToRefresh(activity);
            waitFor(() -> activity.getString(R.string.trunoninternet).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeToRefresh)).isRefreshing());
            assertEquals(0, list(activity).getChildCount());
        } finally {
            BackendStandIn.start();
        }
    }

    @Test
    public void firstLaunchHintsAndRegistersTheUserOnce() throws Exception {
        StickerPackListActivity activity = launch();
        assertEquals(activity.getString(R.string.pulldown_torefresh), ShadowToast.getTextOfLatestToast());
        waitFor(() -> Hawk.get("users_v4_2") != null);
        assertEquals(1, BackendStandIn.users());

        ShadowToast.reset();
        Hawk.put("pulldowncount_v5", 1);
        launch();
        // Gives any background registration time to run and post back before the main looper is
        // idled and the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The second launch keeps the earlier Hawk values and has one pull recorded, so it must
        // neither register again nor show the hint.
        assertEquals(1, BackendStandIn.users());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countFormatterRoundsDownAndAbbreviates() {
        assertEquals("10", CountFormatter.formatCount(3));
        // Counts are cut down to their leading digit: 57 gives 50 and 987 gives 900. 1050 gives 1K
        // because the trailing 50 is dropped, and 3 still shows as 10.
        assertEquals("50", CountFormatter.formatCount(57));
        assertEquals("900", CountFormatter.formatCount(987));
        assertEquals("1K", CountFormatter.formatCount(1050));
        assertEquals("1.5K", CountFormatter.formatCount(1500));
        assertEquals("2.5M", CountFormatter.formatCount(2_500_000));
    }
}

/*
 * Drives the add-to-WhatsApp flow on the list screen against BackendStandIn and WhatsAppStandIn. A
 * successful add downloads the pack, reports one download and flips the row's button. A failed or
 * dropped download shows a toast, and a dropped one is fetched whole on retry. No delayed dialog
 * appears after the activity is destroyed. The last test queries the content provider directly,
 * covering metadata, stickers, a file and refused paths.
 */
package com.example.samplestickerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ImageView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.samplestickerapp.data.StickerPackStore;
import com.example.stubs.BackendStandIn;
import com.example.stubs.WhatsAppStandIn;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class AddPackTest extends AppTestBase {

    static final String PROVIDER = "content://" + StickerContentProvider.AUTHORITY + "/";

    /** Clicks the first row's add button and hands the enable request to the WhatsApp stand-in. */
    static void addFirstPack(StickerPackListActivity activity) throws Exception {
        list(activity).getChildAt(0).findViewById(R.id.add_button_on_list).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The enable request starts only after asynchronous work, so the looper is polled until it
        // appears.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.getAction());
        // WhatsAppStandIn decides the result. receiveResult delivers it to the activity's
        // onActivityResult.
        Instrumentation.ActivityResult answer = WhatsAppStandIn.answer(activity, request);
        shadow.receiveResult(request, answer.getResultCode(), answer.getResultData());
    }

    static boolean firstRowShows(StickerPackListActivity activity, int drawable) {
        ImageView add = list(activity).getChildAt(0).findViewById(R.id.add_button_on_list);
        // Drawables are compared by ConstantState, since each getDrawable call returns a new
        // instance for the same resource.
        return add.getDrawable().getConstantState().equals(activity.getDrawable(drawable).getConstantState());
    }

    @Test
    public void addedPackIsReportedOnceAndShowsAsAdded() throws Exception {
        ActivityController<StickerPackListActivity> controller = startRefreshed();
        StickerPackListActivity activity = controller.get();
        // Before any add, the first row shows the add icon.
        assertTrue(firstRowShows(activity, R.drawable.sticker_3rdparty_add));

        addFirstPack(activity);
        // The add copied the tray into the folder the provider serves for this id.
        assertTrue(new File(activity.getFilesDir(), "stickers_asset/classic/tray.png").isFile());
        // The successful add is reported to the backend exactly once.
        waitFor(() -> BackendStandIn.downloads("classic") == 1);
        // Four seconds of looper time let the delayed battery dialog appear; its negative button
        // must then dismiss it.
        idleFor(4000);
        Dialog battery = ShadowDialog.getLatestDialog();
        battery.findViewById(R.id.bat_negetive_btn).performClick();
        assertFalse(battery.isShowing());
        // Pausing and resuming makes the list check the added state again.
        controller.pause().resume();
        waitFor(() -> firstRowShows(activity, R.drawable.sticker_3rdparty_added));

        // Adding it again reports nothing more; a newer sticker count marks it as not added.
        addFirstPack(activity);
        // This waits in real time, not looper time, so a second report would have had time to
        // reach the backend.
        Thread.sleep(300);
        assertEquals(1, BackendStandIn.downloads("classic"));
        // Changing the stored sticker count makes the pack out of date, so after the resume the
        // row offers add again.
        Hawk.put("duplicate_classic_count", 4);
        controller.pause().resume();
        waitFor(() -> firstRowShows(activity, R.drawable.sticker_3rdparty_add));
    }

    @Test
    public void failedDownloadShowsTheToast() throws Exception {
        // The pack is stored directly with a sticker file the add cannot download. No refresh is
        // needed, because the list reads Hawk.
        StickerPackStore.storePacks(new JSONArray("[{identifier: 'classic', name: 'Classic', publisher: 'me', downloads: 0,"
                + " stickers: [{image_file: 'missing.png', emojis: []}]}]"));
        StickerPackListActivity activity = launch();
        list(activity).getChildAt(0).findViewById(R.id.add_button_on_list).performClick();
        waitFor(() -> activity.getString(R.string.downloadfailed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed download never sends a request to WhatsApp.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void droppedDownloadIsFetchedWholeOnTheNextAdd() throws Exception {
        StickerPackListActivity activity = startRefreshed().get();
        // The tray, as the list's previews (fetched by Fresco) never ask for it.
        BackendStandIn.dropNext("/sticker_assets/tamil/classic/tray.png");
        list(activity).getChildAt(0).findViewById(R.id.add_button_on_list).performClick();
        // The dropped tray request fails this first add.
        waitFor(() -> activity.getString(R.string.downloadfailed).equals(ShadowToast.getTextOfLatestToast()));

        addFirstPack(activity);
        // The retry must fetch the whole file again: the local tray must equal the backend's file
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/hosts/backend/classic/tray.png").toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), "stickers_asset/classic/tray.png").toPath()));
    }

    @Test
    public void noBatteryDialogAfterTheActivityIsDestroyed() throws Exception {
        ActivityController<StickerPackListActivity> controller = startRefreshed();
        addFirstPack(controller.get());
        // The latest dialog before destroy must still be the latest after the 4 s in which the
        // battery dialog would otherwise appear.
        Dialog latest = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        idleFor(4000);
        assertEquals(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void providerServesAnAddedPackAndRefusesPathsOutOfItsFolder() throws Exception {
        StickerPackListActivity activity = launch();
        // The file and Hawk entries are written by hand under the bare id, which is the layout the
        // provider reads.
        File folder = new File(activity.getFilesDir(), "stickers_asset/p");
        folder.mkdirs();
        Files.write(new File(folder, "1.png").toPath(), new byte[]{1, 2, 3});
        // q has no stored pack, so metadata returns one row, not two.
        Hawk.put("stickerpacks_v4", new JSONArray("['p', 'q']"));
        Hawk.put("p", new StickerPack("p", "Pack", "me", "", "", "", Collections.singletonList(
                new Sticker("1.png", Arrays.asList("😀", "👍")))));
        // This is read back as image_data_version "1".
        Hawk.put("p_count", 1);
        ContentResolver resolver = activity.getContentResolver();

        try (Cursor all = resolver.query(Uri.parse(PROVIDER + "metadata"), null, null, null, null);
             Cursor stickers = resolver.query(Uri.parse(PROVIDER + "stickers/p"), null, null, null, null)) {
            assertEquals(1, all.getCount());
            all.moveToFirst();
            assertEquals("Pack", all.getString(all.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", all.getString(all.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals("1", all.getString(all.getColumnIndexOrThrow("image_data_version")));
            stickers.moveToFirst();
            assertEquals("1.png", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals("😀,👍", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        // The URI resolves to files/stickers_asset/p/1.png, which holds three bytes.
        try (InputStream in = resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/p/1.png"))) {
            assertEquals(3, in.readAllBytes().length);
        }
        // In the first path the %2F sequences are decoded into the file segment, so it matches the
        // file pattern and must be stopped by the folder check. The second path puts .. in the id
        // segment. Both must end in FileNotFoundException.
        for (String path : new String[]{"stickers_asset/p/..%2F..%2Fshared_prefs%2FHawk2.xml", "stickers_asset/../p/1.png"}) {
            try {
                resolver.openInputStream(Uri.parse(PROVIDER + path)).close();
                // AssertionError is not a FileNotFoundException, so it escapes the catch and fails
                // the test.
                throw new AssertionError("served " + path);
            } catch (FileNotFoundException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }
}

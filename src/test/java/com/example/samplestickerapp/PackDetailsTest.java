/*
 * Drives the pack details and pack info screens with Robolectric, checking their views and the
 * intents their buttons start. Robolectric only records a started activity, so each step takes the
 * recorded intent from the shadow and builds or answers the next screen by hand. The first test
 * goes from the list through a refresh to the details screen, then to the info intent, the
 * WhatsAppStandIn round trip and the up button. The second test builds the info screen from an
 * intent made by hand.
 */
package com.example.samplestickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.stubs.WhatsAppStandIn;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class PackDetailsTest extends AppTestBase {

    @Test
    public void rowOpensDetailsWithEveryStickerAndItsButtonsWork() throws Exception {
        StickerPackListActivity list = launch();
        pullToRefresh(list);
        waitFor(() -> list(list).getChildCount() == 2);
        list(list).getChildAt(0).performClick();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the checks below.
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        assertEquals("Classic Tamil", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        RecyclerView stickers = details.findViewById(R.id.sticker_list);
        // hasImage() on the Fresco hierarchy turns true only once the first sticker's image has
        // actually been set, not just when the three cells exist.
        waitFor(() -> stickers.getChildCount() == 3 && ((SimpleDraweeView) stickers.getChildAt(0)).getHierarchy().hasImage());
        View expanded = details.findViewById(R.id.sticker_details_expanded_sticker);
        stickers.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        expanded.performClick();
        assertEquals(View.GONE, expanded.getVisibility());

        details.findViewById(R.id.pack_info_button).performClick();
        Intent info = shadowOf(details).getNextStartedActivity();
        assertEquals(StickerPackInfoActivity.class.getName(), info.getComponent().getClassName());
        // The tray icon is passed as a content URI of the app's own provider, built from its
        // authority, the pack folder classic and the tray file name.
        assertEquals("content://" + StickerContentProvider.AUTHORITY + "/stickers_asset/classic/tray.png",
                info.getStringExtra("sticker_pack_tray_icon"));
        assertEquals("https://stickers.example", info.getStringExtra("sticker_pack_website"));
        assertEquals("studio@stickers.example", info.getStringExtra("sticker_pack_email"));
        assertEquals("https://stickers.example/privacy", info.getStringExtra("sticker_pack_privacy_policy"));

        // The pack's files are not downloaded, so WhatsApp refuses it and the reason is logged.
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
        Instrumentation.ActivityResult answer = WhatsAppStandIn.answer(details, request);
        shadowOf(details).receiveResult(request, answer.getResultCode(), answer.getResultData());
        // get(0) requires the refusal to be the first message logged under that tag in this test.
        assertTrue(ShadowLog.getLogsForTag("AddStickerPackActivity").get(0).msg.startsWith("Validation failed:"));

        assertTrue((details.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void infoHidesEmptyRowsAndOpensTheSetLink() throws Exception {
        // launch() is used here only for a Context that gives the app's files folder. The tray
        // file goes under stickers_asset/classic to match the path in the tray URI below.
        File folder = new File(launch().getFilesDir(), "stickers_asset/classic");
        folder.mkdirs();
        // Files.copy throws if tray.png is already there, so the folder must not hold it when the
        // test starts.
        Files.copy(new File("stubs/hosts/backend/classic/tray.png").toPath(), new File(folder, "tray.png").toPath());
        // The empty email and the missing privacy-policy extra must both hide their rows.
        Intent intent = new Intent().putExtra("sticker_pack_website", "https://stickers.example")
                .putExtra("sticker_pack_email", "")
                .putExtra("sticker_pack_tray_icon", "content://" + StickerContentProvider.AUTHORITY + "/stickers_asset/classic/tray.png");
        StickerPackInfoActivity info = Robolectric.buildActivity(StickerPackInfoActivity.class, intent).setup().get();

        // Index 0 is the left compound drawable, where the tray icon is expected.
        assertNotNull(((TextView) info.findViewById(R.id.tray_icon)).getCompoundDrawables()[0]);
        assertEquals(View.GONE, info.findViewById(R.id.send_email).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.privacy_policy).getVisibility());
        info.findViewById(R.id.view_webpage).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://stickers.example"), opened.getData());
    }
}

package com.example.samplestickerapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.samplestickerapp.data.StickerPackStore;

import org.json.JSONArray;
import org.junit.Test;

public class PackListTest extends AppTestBase {

    @Test
    public void storedPackShowsAsRowWithTitleAndDownloads() throws Exception {
        StickerPackStore.storePacks(new JSONArray("[{identifier: 'p', name: 'Stored pack', publisher: 'me', downloads: 1500,"
                + " stickers: [{image_file: '1.png', emojis: []}]}]"));
        StickerPackListActivity activity = launch();

        TextView title = list(activity).getChildAt(0).findViewById(R.id.sticker_pack_title);
        TextView downloads = list(activity).getChildAt(0).findViewById(R.id.sticker_pack_downloads);
        assertEquals("Stored pack", title.getText().toString());
        assertEquals("1.5K+ downloads", downloads.getText().toString());
    }
}

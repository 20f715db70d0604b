/*
 * Reads the pack from the intent, fills in the header, and lays the stickers out in a grid whose
 * cells are sized from the screen width. The add button hands the pack to the inherited
 * addStickerPack, and the info button opens StickerPackInfoActivity. A tapped cell loads that
 * sticker from the backend into the large view.
 */
package com.example.samplestickerapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows one pack's stickers in a grid, with buttons to add the pack and to see its info. A tapped
 * sticker shows large until it is tapped again.
 */
public class StickerPackDetailsActivity extends BaseAddStickerPackActivity {

    /**
     * This is both the grid's span count and the divisor of the screen width, so one row of cells
     * spans the full width.
     */
    private static final int COLUMNS = 4;

    private StickerPack pack;
    private SimpleDraweeView expandedSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // The extra is required: without it pack is null, and the next uses of pack.name fail.
        pack = (StickerPack) getIntent().getSerializableExtra("sticker_pack");
        if (getActionBar() != null) {
            // The up arrow shows only if the caller asked for it; by default it stays hidden.
            getActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        }

        ((TextView) findViewById(R.id.pack_name)).setText(pack.name);
        ((TextView) findViewById(R.id.author)).setText(pack.publisher);
        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(v -> addStickerPack(pack));
        findViewById(R.id.pack_info_button).setOnClickListener(v -> openPackInfo());

        expandedSticker = findViewById(R.id.sticker_details_expanded_sticker);
        // Tapping the large view hides it again, and the grid stays underneath.
        expandedSticker.setOnClickListener(v -> expandedSticker.setVisibility(View.GONE));

        // For example, a 1080 px wide screen gives 1080 / 4 = 270 px per sticker cell.
        int stickerSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        int padding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);
        RecyclerView stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        // The adapter calls showSticker with the tapped position, which indexes
        // pack.getStickers().
        stickerList.setAdapter(new StickerAdapter(getLayoutInflater(), R.drawable.sticker_placeholder,
                stickerSize, padding, pack, this::showSticker));
    }

    private void showSticker(int position) {
        // The image is fetched from the backend by pack id and file name, not from the local copy,
        // so it shows even before the pack is added.
        expandedSticker.setImageURI("https://stickers.example/sticker_assets/tamil/" + pack.identifier + "/"
                + pack.getStickers().get(position).imageFileName);
        expandedSticker.setVisibility(View.VISIBLE);
    }

    private void openPackInfo() {
        Intent intent = new Intent(this, StickerPackInfoActivity.class);
        // The tray icon is read through this app's own provider. The provider can serve it only
        // once the pack's files exist under files/stickers_asset/<id>.
        intent.putExtra("sticker_pack_tray_icon", "content://" + StickerContentProvider.AUTHORITY
                + "/stickers_asset/" + pack.identifier + "/tray.png");
        intent.putExtra("sticker_pack_website", pack.publisherWebsite);
        intent.putExtra("sticker_pack_email", pack.publisherEmail);
        intent.putExtra("sticker_pack_privacy_policy", pack.privacyPolicyWebsite);
        startActivity(intent);
    }
}

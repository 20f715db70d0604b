/*
 * Holds the views of one sticker pack row, looked up by id once when the holder is created.
 * Binding code can then set the title, download text, add button, preview images, and rating and
 * share footers without searching again.
 */
package com.example.samplestickerapp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    View root;
    TextView titleView, downloadsView;
    ImageView addButton;
    LinearLayout previewContainer;
    /**
     * The list adapter shows these two footers only on the last row and hides both on every other
     * row.
     */
    RelativeLayout ratingContainer, shareContainer;
    Button rateNowButton, rateLaterButton, shareButton;

    StickerPackViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        titleView = (TextView) itemView.findViewById(R.id.sticker_pack_title);
        downloadsView = (TextView) itemView.findViewById(R.id.sticker_pack_downloads);
        addButton = (ImageView) itemView.findViewById(R.id.add_button_on_list);
        previewContainer = (LinearLayout) itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        ratingContainer = (RelativeLayout) itemView.findViewById(R.id.ratingscontainer);
        shareContainer = (RelativeLayout) itemView.findViewById(R.id.shareContainer);
        rateNowButton = (Button) itemView.findViewById(R.id.ratenow);
        rateLaterButton = (Button) itemView.findViewById(R.id.ratelater);
        shareButton = (Button) itemView.findViewById(R.id.sharebtn);
    }
}

/*
 * Keeps the preview image view of one sticker cell, found once by id, so each bind can set its
 * image request directly.
 */
package com.example.samplestickerapp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class StickerViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView previewImage;

    StickerViewHolder(View itemView) {
        super(itemView);
        previewImage = (SimpleDraweeView) itemView.findViewById(R.id.sticker_preview);
    }
}

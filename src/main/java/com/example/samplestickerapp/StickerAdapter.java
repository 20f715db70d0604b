/*
 * Fills a RecyclerView grid with the stickers of one pack. inflateViewHolder makes square cells of
 * stickerSize with equal padding. bindSticker shows imageResource as a placeholder, then loads the
 * sticker image from a remote URL built from the pack identifier and the file name. A tap on a
 * cell reports its position to the listener. getItemCount caps the rows at maxCount only when it
 * is positive.
 */
package com.example.samplestickerapp;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * This adapter is used to show all the stickers of a given sticker pack
 */
public class StickerAdapter extends RecyclerView.Adapter {

    private final int stickerSize;
    private final LayoutInflater inflater;
    private final int imageResource;
    private StickerPack stickerPack;
    private int padding;
    /**
     * Values of 0 or less mean no cap. The constructor starts it at 0, so every sticker is shown.
     */
    private int maxCount;
    private OnStickerClickListener listener;

    /**
     * constructor of the adapter
     */
    StickerAdapter(LayoutInflater layoutInflater, int imageResource, int stickerSize, int padding, StickerPack stickerPack, OnStickerClickListener listener) {
        this.stickerSize = stickerSize;
        this.padding = padding;
        this.maxCount = 0;
        this.inflater = layoutInflater;
        this.imageResource = imageResource;
        this.stickerPack = stickerPack;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSticker((StickerViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        int count = stickerPack.getStickers().size();
        if (maxCount > 0) {
            // For example, 30 stickers with maxCount 12 give 12 cells.
            return Math.min(count, maxCount);
        } else {
            return count;
        }
    }

    public interface OnStickerClickListener {
        void clicked(int position);
    }

    public void bindSticker(StickerViewHolder holder, int position) {
        // The placeholder is set first, so a recycled cell does not keep showing the previous
        // sticker while the new request loads.
        holder.previewImage.setImageResource(imageResource);
        // FULL_FETCH lets the request go to the network when the image is not cached. Progressive
        // rendering shows partial frames as they arrive.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("https://stickers.example/sticker_assets/tamil/" + this.stickerPack.identifier + "/" + stickerPack.getStickers().get(position).imageFileName)).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).setProgressiveRenderingEnabled(true).build();
        holder.previewImage.setImageRequest(request);

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed at bind time, so the listener gets the index this cell had
                // when it was last bound.
                listener.clicked(position);
            }
        });
    }

    public StickerViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.sticker_image, viewGroup, false);
        StickerViewHolder holder = new StickerViewHolder(view);
        ViewGroup.LayoutParams layoutParams = holder.previewImage.getLayoutParams();
        // Width and height both take stickerSize, so every cell is square whatever the layout file
        // says.
        layoutParams.height = stickerSize;
        layoutParams.width = stickerSize;
        holder.previewImage.setLayoutParams(layoutParams);
        holder.previewImage.setPadding(padding, padding, padding, padding);
        return holder;
    }
}

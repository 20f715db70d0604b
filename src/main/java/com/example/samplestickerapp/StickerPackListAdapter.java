package com.example.samplestickerapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.samplestickerapp.listeners.ShareClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * The sticker pack list adapter is the adapter for the RecyclerView shown in the StickerPackListActivity
 */
public class StickerPackListAdapter extends RecyclerView.Adapter {

    // the context of the adapter
    private Context context;
    // this listener is notified when an add button is clicked
    private final OnAddButtonClickListener listener;
    // this listener is notified when the share button is clicked
    private ShareClickListener shareButtonListener;
    // the list of sticker packs to show in this adapter
    private List<StickerPack> stickerPacks;
    // the number of columns in the sticker pack grid for images
    private int stickerPackColumns;
    /**
     * Suffix appended to the download count, loaded once from resources.
     */
    private String plusDownloadsText;

    /**
     * Constructor for this adapter
     *
     * @param stickerPacks list of sticker packs. Should not be null
     */
    StickerPackListAdapter(Context context, List<StickerPack> stickerPacks, OnAddButtonClickListener listener) {
        this.stickerPacks = stickerPacks;
        this.listener = listener;
        this.context = context;
        plusDownloadsText = this.context.getResources().getString(R.string.plusdownloads);
    }

    /**
     * @param view       the view to which the background will be applied
     * @param background The background that will be applied to the view
     */
    private void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * sets up the add button depending on whether the sticker pack is already added to WhatsApp or not
     *
     * @param addButton
     * @param stickerPack
     */
    private void setupAddButton(ImageView addButton, StickerPack stickerPack) {
        // Both states call the same listener; only the icon and the background differ.
        if (stickerPack.isAdded()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setOnClickListener(v -> onAddPackButtonClick(stickerPack, v));
            setBackgroundCompat(addButton, null);
        } else {
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            addButton.setOnClickListener(v -> onAddPackClick(stickerPack, v));
            // Resolves the theme's selectableItemBackground so the not-yet-added button gives
            // touch feedback.
            TypedValue rippleResId = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rippleResId, true);
            addButton.setBackgroundResource(rippleResId.resourceId);
        }
    }

    private void onAddPackClick(StickerPack stickerPack, View v) {
        listener.onAddButtonClicked(stickerPack);
    }

    private void onAddPackButtonClick(StickerPack stickerPack, View v) {
        listener.onAddButtonClicked(stickerPack);
    }

    /**
     * @return the number of sticker packs
     */
    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        bindStickerPack((StickerPackViewHolder) viewHolder, position);
    }

    /**
     * Sets the listener used by the share button on the last row; it may be null.
     */
    public void setShareButtonListener(ShareClickListener shareButtonListener) {
        this.shareButtonListener = shareButtonListener;
    }

    /**
     * Binds one row: download text, title, preview images, and, on the last row only, the rating
     * or share footer.
     */
    public void bindStickerPack(final StickerPackViewHolder viewHolder, int position) {
        final StickerPack pack = stickerPacks.get(position);

        // The download text shows only when Hawk.get returns non-null for the pack identifier
        // plus "_d"; otherwise it is cleared, as a recycled row may hold another pack's count.
        if(Hawk.get(pack.identifier+"_d")!=null) {
            viewHolder.downloadsView.setText(Hawk.get(pack.identifier+"_d") + plusDownloadsText);
        } else {
            viewHolder.downloadsView.setText("");
        }
        viewHolder.titleView.setText(pack.name);
        viewHolder.root.setOnClickListener(v -> openPackDetails(pack, v));

        // clear the image container, because otherwise, images will stack on top of each other every time notifyDatasetChanged() is called
        viewHolder.previewContainer.removeAllViews();
        // show at most one image per column
        final int numColumnsToShow = Math.min(stickerPackColumns, pack.getStickers().size());
        for (int i = 0; i < numColumnsToShow; i++) {
            SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, viewHolder.previewContainer, false);
            // Preview URL is the asset path, then the pack identifier, then this sticker's file
            // name.
            view.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("https://stickers.example/sticker_assets/tamil/" + pack.identifier + "/" + pack.getStickers().get(i).imageFileName)).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).setProgressiveRenderingEnabled(true).build());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();


            int sizeOfOneImage = viewHolder.previewContainer.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
            // Spreads the images evenly: the width left after all column images, split among the
            // gaps. E.g. width 1000 with 4 columns of 200 gives (1000 - 800) / 3 = 66 px. Before
            // layout the measured width is 0, the result is negative, and no margin is added.
            int paddingOfOneImage = (viewHolder.previewContainer.getMeasuredWidth() - (stickerPackColumns * sizeOfOneImage))/(stickerPackColumns-1);

            // Subtracts the margins the layout already gives, so only the shortfall is added.
            int extraSpacing = paddingOfOneImage - layoutParams.leftMargin - layoutParams.rightMargin;

            // The last image keeps its layout margins unchanged.
            if (i != numColumnsToShow - 1 && extraSpacing > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + extraSpacing, layoutParams.bottomMargin);
                view.setLayoutParams(layoutParams);
            }
            viewHolder.previewContainer.addView(view);
        }


        // Only the last row carries the footer. Every other row hides both containers, because row
        // views are recycled.
        if(position == stickerPacks.size()-1) {
            // The rating prompt shows while Hawk.get("rated_v5") returns null. Both prompt
            // buttons put 1 under "rated_v5", then switch to the share footer.
            if(Hawk.get("rated_v5")==null) {
                viewHolder.ratingContainer.setVisibility(View.VISIBLE);
                viewHolder.shareContainer.setVisibility(View.GONE);
                viewHolder.rateNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Hawk.put("rated_v5", 1);
                        viewHolder.ratingContainer.setVisibility(View.GONE);
                        viewHolder.shareContainer.setVisibility(View.VISIBLE);
                        // Only "rate now" opens the store; "rate later" just hides the prompt.
                        openStoreListing();
                    }
                });

                viewHolder.rateLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Hawk.put("rated_v5", 1);
                        viewHolder.ratingContainer.setVisibility(View.GONE);
                        viewHolder.shareContainer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                viewHolder.ratingContainer.setVisibility(View.GONE);
                viewHolder.shareContainer.setVisibility(View.VISIBLE);
            }
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareButtonListener != null) {
                        shareButtonListener.onShareClicked();
                    }
                }
            });
        } else {
            viewHolder.ratingContainer.setVisibility(View.GONE);
            viewHolder.shareContainer.setVisibility(View.GONE);
        }

        setupAddButton(viewHolder.addButton, pack);
    }

    /**
     * Starts the details screen from the clicked view's context, passing the pack and
     * show_up_button as extras.
     */
    private static void openPackDetails(StickerPack stickerPack, View v) {
        Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", stickerPack);
        v.getContext().startActivity(intent);
    }

    /**
     * Tries the market: URI first and falls back to the web listing when no store app handles it.
     */
    private void openStoreListing() {
        final String appPackageName = context.getApplicationContext().getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    
    /**
     * Only replaces the list; no change is notified here.
     */
    public void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    public StickerPackViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_packs_list_item, viewGroup, false);
        return new StickerPackViewHolder(view);
    }

    /**
     * set the number of image columns that are present in the grid.
     * this value needs to be calculated depending on the screen size.
     * @param count the number of image columns to be shown
     */
    void setColumnCount(int count) {
        // Rebinds every row only when the count changes, because the preview spacing depends on
        // it.
        if (this.stickerPackColumns != count) {
            this.stickerPackColumns = count;
            notifyDataSetChanged();
        }
    }

    /**
     * Called from both the add and the already-added button.
     */
    public interface OnAddButtonClickListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }
}

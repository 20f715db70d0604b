/*
 * Lists sticker packs that are cached in Hawk, downloads a chosen pack's files into the app's
 * files directory, and shows banner and native ads. onCreate builds the list from the cache, and
 * pull-to-refresh fetches fresh pack JSON through Volley and rebuilds it. Adding a pack starts a
 * chain in which downloadNextFile walks the stickers by index, skips files already on disk and
 * starts a DownloadTask for each missing one. Each task's onPostExecute then calls back with the
 * next index. After the tray image, the latest stored counts become the saved ones, the pack is
 * added, and a native ad may show. StickerPackLoadTask refreshes availability on every resume.
 */
package com.example.samplestickerapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dirtydevelopers.whatsapp.tamilstickers.R;
import com.example.samplestickerapp.data.StickerPackStore;
import com.example.samplestickerapp.listeners.PackAddedListener;
import com.example.samplestickerapp.listeners.ShareClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerPackListActivity extends BaseAddStickerPackActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerPackListAdapter packAdapter;
    /**
     * Kept in a field so onPause can cancel the availability check that is still running.
     */
    private StickerPackLoadTask packLoadTask;

    /**
     * Created anew for each download and shared by downloadNextFile and DownloadTask. Being
     * non-cancelable, it stays up until the chain dismisses it on success or failure.
     */
    ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty until onCreate sets it. Every pack folder and sticker path is built by appending to
     * it.
     */
    private String stickersDir = "";
    /**
     * Filled by setupRecyclerView. checkPackAvailability hands a snapshot array of it to the load
     * task.
     */
    private ArrayList<StickerPack> stickerPacks;
    private AdView bannerAdView;
    private UnifiedNativeAd nativeAd;
    /**
     * Set when an ad finishes loading and cleared by hideNativeAd. showNativeAd needs it true.
     */
    private boolean nativeAdReady = false;
    /**
     * Set by showNativeAd and never reset in this class, so the native ad screen appears at most
     * once per activity instance.
     */
    private boolean nativeAdShown = false;
    private Button closeAdButton;
    private RelativeLayout nativeAdView;
    private RelativeLayout mainView;


    /**
     * Registers each asset view with the native ad view, then fills it. An asset the ad lacks is
     * hidden: text assets become INVISIBLE, which keeps their layout space, while a missing icon
     * becomes GONE. setNativeAd comes last, once every view is registered and filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            // The callback only calls through to super, so the end of a video changes nothing on
            // screen.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Unlike the info screen's version, this one finishes the activity after launching the intent.
     * Opening a notification URL or the store page therefore leaves the list.
     */
    private void openUrl(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(uri);
        intent.setData(data);
        startActivity(intent);
        finish();
    }

    /**
     * Exact, case-sensitive match on file names in the listing. An empty listing gives false.
     */
    private boolean containsFile(File[] files, String stickerFileName) {
        boolean exists = false;
        for (int i = 0; i < files.length; i++) {
            if (stickerFileName.equals(files[i].getName())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator means
     * a sibling such as "stickers_asset2" does not match base "stickers_asset". For example, base
     * "/f/stickers_asset" with target "/f/stickers_asset/p1" gives true, while target
     * "/f/stickers_asset/../p1" resolves to "/f/p1" and gives false. The folder itself is not
     * inside itself, and any canonicalization error also gives false.
     */
    static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The adapter's add button passes the tapped pack here.
     */
    private final StickerPackListAdapter.OnAddButtonClickListener packActionListener = stickerPack -> downloadStickerPack(stickerPack);

    private void downloadStickerPack(StickerPack stickerPack) {
        progressDialog = new ProgressDialog(this, R.style.MyProgressbar);

        progressDialog.setCancelable(false); // set cancelable to false
        // The maximum is the sticker count only; the tray image download finishes the chain
        // without adding progress.
        progressDialog.setMax(stickerPack.stickers.size());
        progressDialog.setTitle(getResources().getString(R.string.downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        File stickerPackFolder = new File(stickersDir + "/" + stickerPack.identifier);
        // The folder is created only when it resolves under stickersDir. An identifier that
        // escapes it is rejected again by downloadNextFile, which ends the download with a failure
        // toast.
        if (isInsideFolder(new File(stickersDir), stickerPackFolder) && !stickerPackFolder.exists()) {
            stickerPackFolder.mkdir();
        }

        downloadNextFile(stickerPack, 0);

    }

    private void findViews() {
        mainView = (RelativeLayout) findViewById(R.id.list_mainview_rl);
        nativeAdView = (RelativeLayout) findViewById(R.id.list_nativeadview_rl);
        closeAdButton = (Button) findViewById(R.id.nativead_close_btn);
        recyclerView = findViewById(R.id.sticker_pack_list);
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        bannerAdView = findViewById(R.id.banner_adview);
    }

    private void setupCloseButton() {
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNativeAd();
            }
        });
    }

    /**
     * Only the success listener passes users_v4_2 a value. onCreate calls this while
     * Hawk.get("users_v4_2") gives null, so a failed request is tried again on a later launch.
     */
    private void registerUser() {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, "https://stickers.example/api/v4/iambetauser.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Hawk.put("users_v4_2", 1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    /**
     * Any exception from initialization or from either ad request is swallowed, so the list still
     * works without ads.
     */
    private void initAds() {
        try {
            MobileAds.initialize(this, getResources().getString(R.string.admob_appid));
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
            loadNativeAd();
        } catch (Exception ignored) {

        }
    }

    /**
     * A single mkdir is used because the parent is the app's files directory.
     */
    private void createStickersDir() {
        File stickersFolder = new File(stickersDir);
        if (!stickersFolder.exists()) {
            stickersFolder.mkdir();
        }
    }

    /**
     * On success, the JSON object's "result" array is stored through StickerPackStore. The list is
     * then rebuilt from Hawk and availability is rechecked. Any parsing or storing exception only
     * stops the spinner and leaves the current list in place, while a network error also shows a
     * connection toast.
     */
    private void fetchStickerPacks() {
        StickerPackStore.init(this);
        StickerPackStore.prepare();
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, "https://stickers.example/api/v4/getstickerpacks.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The cast throws if "result" is not an array, and the catch below handles
                    // that.
                    JSONArray packArray = (JSONArray) obj.get("result");
                    StickerPackStore.storePacks(packArray);
                    swipeRefreshLayout.setRefreshing(false);
                    setupRecyclerView();
                    checkPackAvailability();
                } catch (Exception e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(StickerPackListActivity.this, getResources().getString(R.string.trunoninternet), Toast.LENGTH_SHORT).show();
            }
        }));

    }

    /**
     * The dialog cannot be cancelled, so back does not close it. Its text is whatever is stored
     * under forceupdate_16, and its button opens the store page, which also finishes this
     * activity.
     */
    private void showForceUpdateDialog() {
        Dialog okDialog = new Dialog(this);
        okDialog.setCancelable(false);
        okDialog.setContentView(R.layout.dialog_forceupdate);
        Button button = (Button) okDialog.findViewById(R.id.dialog_okbtn);
        TextView updateText = (TextView) okDialog.findViewById(R.id.dialog_updatetxt);
        CharSequence msg = Hawk.get("forceupdate_16");
        updateText.setText(msg);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open play store
                openUrl("market://details?id=com.example.whatsapp.tamilstickers");
            }
        });
        okDialog.show();
    }

    /**
     * Pack names come in order from "stickerpacks_v4", and each pack is read from "duplicate_"
     * plus its name. If the name list is missing, packsArray is null and length() throws after the
     * empty list is created. The catch then leaves an empty list for the adapter.
     */
    private void setupRecyclerView() {

        try {
            JSONArray packsArray = Hawk.get("stickerpacks_v4");
            stickerPacks = new ArrayList<>();
            for (int i = 0; i < packsArray.length(); i++) {
                String packName = packsArray.getString(i);

                StickerPack pack = Hawk.get("duplicate_" + packName);
                stickerPacks.add(pack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        packAdapter = new StickerPackListAdapter(this, stickerPacks, packActionListener);


        packAdapter.setShareButtonListener(new ShareClickListener() {
            @Override
            public void onShareClicked() {
                shareStickerApp();
            }
        });

        recyclerView.setAdapter(packAdapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
        );

        // Each refresh comes back here, and the divider is added only the first time.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        recyclerView.setLayoutManager(layoutManager);


        // Column count can only be worked out once rows are measured, so it is recomputed after
        // layout passes.
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(() -> updateColumnCount());


    }

    /**
     * The count is how many previews fit across the first visible row, clamped to between 1 and 5.
     * With a 96px preview, a 400px container gives 4, a 50px container gives 0 raised to 1, and
     * 700px gives 7 capped at 5. Before any row is laid out, no view holder is found and the count
     * is left as it was.
     */
    private void updateColumnCount() {
        int stickerPreviewWidth = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder viewHolder = (StickerPackViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);

        if (viewHolder != null) {
            int max = Math.max(viewHolder.previewContainer.getMeasuredWidth() / stickerPreviewWidth, 1);
            int min = Math.min(5, max);

            packAdapter.setColumnCount(min);
        }
    }

    /**
     * Runs after a pack has been added. The native ad is offered only when
     * isBatteryOptimizationIgnored returns true.
     */
    private class AdDisplayCallback implements PackAddedListener {

        @Override
        public void onPackAdded() {
            if (isBatteryOptimizationIgnored()) {
                showNativeAd();
            }
        }

    }

    /**
     * Does nothing unless an ad has loaded and none has been shown yet. The 200ms delay lets the
     * ad container become visible before the ad view is inflated into it. The fade runs only on
     * API levels above KITKAT.
     */
    private void showNativeAd() {
        if (!nativeAdReady || nativeAdShown) return;

        nativeAdShown = true;

        mainView.setVisibility(View.GONE);
        nativeAdView.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(frameLayout,
                            new Fade(Fade.IN).setDuration(1000));
                }
                frameLayout.addView(adView);
            }
        }, 200);
    }

    /**
     * Destroys the loaded ad and clears the ready flag, so showNativeAd does nothing until another
     * ad loads. The list view is restored.
     */
    private void hideNativeAd() {
        nativeAdReady = false;

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        mainView.setVisibility(View.VISIBLE);
        nativeAdView.setVisibility(View.GONE);
    }

    /**
     * Makes one native ad request. Each ad that loads replaces and destroys the one held before.
     * Load failures are ignored, so nativeAdReady stays false, and video starts unmuted.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_nativeid));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                nativeAdReady = true;

                if (StickerPackListActivity.this.nativeAd != null) {
                    StickerPackListActivity.this.nativeAd.destroy();
                }

                StickerPackListActivity.this.nativeAd = nativeAd;
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Advances one sticker per step. Files already present are skipped by calling this again in
     * the same call stack, while a missing file starts a DownloadTask whose onPostExecute calls
     * back with index + 1. For example, with stickers a and b on disk and c missing, indexes 0 and
     * 1 are skipped and c is downloaded; then index 3 reaches the tray step. The folder is listed
     * again on each call, so files written by earlier steps count.
     */
    public void downloadNextFile(StickerPack pack, final int index) {

        String folderName = pack.identifier;

        File stickerPackFolder = new File(stickersDir + "/" + folderName);
        // Both escape checks dismiss the dialog and end the chain before any file is touched.
        if (!isInsideFolder(new File(stickersDir), stickerPackFolder)) {
            progressDialog.dismiss();
            Toast.makeText(StickerPackListActivity.this, getResources().getString(R.string.downloadfailed), Toast.LENGTH_LONG).show();
            return;
        }
        List<Sticker> stickerList = pack.getStickers();
        File[] files = stickerPackFolder.listFiles();

        if (index >= stickerList.size()) {
            if (containsFile(files, "tray.png")) {
                progressDialog.dismiss();
                // Copying the "duplicate_" entries to the live keys records the downloaded
                // version's data and count as the saved ones. StickerPackLoadTask compares these.
                Hawk.put(folderName, Hawk.get("duplicate_" + folderName));
                Hawk.put(folderName + "_count", Hawk.get("duplicate_" + folderName + "_count"));
                addStickerPackWithListener(pack, new AdDisplayCallback());
                return;
            } else {
                String url = "https://stickers.example/sticker_assets/tamil/" + folderName + "/" + "tray.png";

                // trayOnly makes onPostExecute finish the pack instead of moving on to another
                // index.
                DownloadTask task = new DownloadTask(url, new File(stickersDir + "/" + folderName + "/" + "tray.png"), pack, index, true);
                task.execute();
                return;
            }
        } else {
            Sticker sticker = stickerList.get(index);
            String stickerFileName = sticker.imageFileName;

            // The sticker file name is checked against the pack folder, so a name with path parts
            // that leave the folder aborts the download.
            if (!isInsideFolder(stickerPackFolder, new File(stickersDir + "/" + folderName + "/" + stickerFileName))) {
                progressDialog.dismiss();
                Toast.makeText(StickerPackListActivity.this, getResources().getString(R.string.downloadfailed), Toast.LENGTH_LONG).show();
                return;
            }

            if (containsFile(files, stickerFileName)) {
                progressDialog.incrementProgressBy(1);

                downloadNextFile(pack, index + 1);
                return;
            } else {
                String url = "https://stickers.example/sticker_assets/tamil/" + folderName + "/" + stickerFileName;
                DownloadTask task = new DownloadTask(url, new File(stickersDir + "/" + folderName + "/" + stickerFileName), pack, index, false);
                task.execute();
                return;
            }
        }
    }

    /**
     * A new task is created each time. It gets an array copy of the list, but the StickerPack
     * objects themselves are shared and updated through setAvailable.
     */
    public void checkPackAvailability() {
        packLoadTask = new StickerPackLoadTask(StickerPackListActivity.this);
        packLoadTask.execute(stickerPacks.toArray(new StickerPack[0]));
    }

    @Override
    public void onBackPressed() {
        // While the native ad covers the list, back closes the ad instead of leaving the screen.
        if (nativeAdView.getVisibility() == View.VISIBLE) {
            hideNativeAd();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);

        stickersDir = getFilesDir() + "/" + "stickers_asset";

        findViews();
        setupCloseButton();

        createStickersDir();
        setupRecyclerView();
        initAds();
        FirebaseMessaging.getInstance().subscribeToTopic("v14");

        swipeRefreshLayout.setColorScheme(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchStickerPacks();
                // Once someone has pulled to refresh, the "pull down to refresh" hint is no longer
                // shown at startup.
                Hawk.put("pulldowncount_v5", 1);

            }
        });

        Intent appIntent = getIntent();
        String action = appIntent.getStringExtra("action");
        String uri = appIntent.getStringExtra("url");

        // An url extra wins over the action extra, and openUrl finishes this activity.
        if (uri != null) {
            openUrl(uri);
        } else if (action != null && "NewSticker".equals(action)) {
            fetchStickerPacks();
        }

        // When a forced update is stored, launches that carry a url or action go straight to the
        // store, and plain launches get the update dialog. The hint toast, user registration and
        // battery prompt run only when no update is forced.
        if (Hawk.get("forceupdate_16") != null) {
            if (uri != null || action != null) {
                // open the store page to update the app
                openUrl("market://details?id=com.example.whatsapp.tamilstickers");
            } else {
                showForceUpdateDialog();
            }
        } else {
            if (Hawk.get("pulldowncount_v5") == null) {
                Toast.makeText(this, getResources().getString(R.string.pulldown_torefresh), Toast.LENGTH_LONG).show();
            }
            if (Hawk.get("users_v4_2") == null) {
                registerUser();
            }
            if (Hawk.get("bat_opt") == null) {
                requestBatteryOptimization(1000);
                // The flag is stored right after the request, whatever the user chooses, so the
                // prompt is asked once.
                Hawk.put("bat_opt", true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad before the activity goes away.
        hideNativeAd();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel(true) may interrupt the background work. A cancelled AsyncTask skips
        // onPostExecute, so the adapter is not updated after pausing.
        if (packLoadTask != null && !packLoadTask.isCancelled()) {
            packLoadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so packs added or removed while the app was away are reflected.
        checkPackAvailability();
    }

    /**
     * Fetches one file per task. doInBackground downloads on a worker thread, and onPostExecute
     * runs on the main thread to continue, finish or fail the download.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        String url;
        File destination;
        int index;
        boolean failed = false;
        boolean trayOnly;
        StickerPack stickerPack;

        public DownloadTask(String url, File destination, StickerPack pack, int index, boolean trayOnly) {
            this.url = url;
            this.destination = destination;
            this.index = index;
            this.trayOnly = trayOnly;
            this.stickerPack = pack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                URL urlObj = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();
                int response = urlConnection.getResponseCode();

                // Any status other than 200 fails the step without writing anything.
                if (response != HttpURLConnection.HTTP_OK) {
                    failed = true;
                    return null;
                }

                if (!destination.exists()) {
                    destination.createNewFile();
                }

                // Overwrites any existing file at the destination. Both streams are closed even
                // when a read or write fails.
                try (FileOutputStream fileOutputStream = new FileOutputStream(destination);
                     InputStream is = urlConnection.getInputStream()) {

                    int bytesRead = 0;
                    // Copies in 2048-byte chunks, writing only the bytes each read returns.
                    byte[] buffer = new byte[2048];

                    while ((bytesRead = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                }

            } catch (Exception e) {
                // A part-written file would count as done on the next try, so it goes.
                destination.delete();
                destination = null;
                e.printStackTrace();
                failed = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            String folderName = stickerPack.identifier;


            // A failure stops the chain. Files already downloaded stay on disk, so a later attempt
            // resumes at the first missing sticker.
            if (failed) {
                progressDialog.dismiss();
                Toast.makeText(StickerPackListActivity.this, getResources().getString(R.string.downloadfailed), Toast.LENGTH_LONG).show();
            } else if (trayOnly) {
                progressDialog.dismiss();
                Hawk.put(folderName, Hawk.get("duplicate_" + folderName));
                Hawk.put(folderName + "_count", Hawk.get("duplicate_" + folderName + "_count"));
                addStickerPackWithListener(stickerPack, new AdDisplayCallback());

            } else {
                progressDialog.incrementProgressBy(1);

                downloadNextFile(stickerPack, index + 1);
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Holds the activity only weakly, so a finished or destroyed activity is not kept alive. When
     * it is gone, the packs are returned unchanged and nothing is updated.
     */
    static class StickerPackLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListActivity> activityRef;

        StickerPackLoadTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... stickerPacks)
        {
            return loadPackData(stickerPacks);
        }

        @Override
        protected void onPostExecute(List<StickerPack> packs)
        {
            onPackDataLoaded(packs);
        }

        protected final List<StickerPack> loadPackData(StickerPack... stickerPacks) {
            StickerPackListActivity activity = this.activityRef.get();
            if (activity == null) {
                return Arrays.asList(stickerPacks);
            }

            for (StickerPack stickerPack : stickerPacks) {
                // only packs whose saved sticker count matches the latest one are checked, the rest are marked unavailable
                Object savedCount = Hawk.get(stickerPack.identifier + "_count");
                Object latestCount = Hawk.get("duplicate_" + stickerPack.identifier + "_count");
                // The check is null-safe, so two missing counts also count as a match. For
                // example, saved 12 and latest 15 marks the pack unavailable even if its old files
                // remain.
                if (savedCount == null ? latestCount == null : savedCount.equals(latestCount)) {
                    stickerPack.setAvailable(StickerUtils.isPackAvailable(activity, stickerPack.identifier));
                } else {
                    stickerPack.setAvailable(false);
                }
            }
            return Arrays.asList(stickerPacks);
        }

        protected void onPackDataLoaded(List<StickerPack> stickerPacks) {
            StickerPackListActivity activity = this.activityRef.get();
            if (activity != null) {
                // The adapter gets the whole list again and redraws every row.
                activity.packAdapter.setStickerPacks(stickerPacks);
                activity.packAdapter.notifyDataSetChanged();
            }
        }
    }


}

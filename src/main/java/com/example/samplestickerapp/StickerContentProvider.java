/*
 * Answers content queries from WhatsApp for this app. A UriMatcher sorts each URI into one of four
 * kinds: metadata for all packs, metadata for one pack, one pack's sticker list, or one sticker
 * file. Query rows are built on the fly as MatrixCursors from Hawk. They read the id list under
 * "stickerpacks_v4" and each pack under its bare id. Files come from disk through openFile. The
 * store is readied in onCreate because Android creates providers before Application.onCreate runs.
 * Every write operation is refused.
 */
package com.example.samplestickerapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.example.samplestickerapp.data.StickerPackStore;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the packs that were downloaded and copied to their own id to WhatsApp: metadata, sticker
 * lists, and the files under files/stickers_asset/<id>.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * StickerUtils and the details screen also build URIs from this value, so changing it changes
     * those URIs too.
     */
    static final String AUTHORITY = "com.example.whatsapp.tamilstickers.stickercontentprovider";

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKER_FILE = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // One * matches exactly one path segment, so a file URI needs exactly three segments:
        // stickers_asset, the id and the file name. Anything else falls to NO_MATCH.
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
    }

    /**
     * addPackRow fills each row in this order. A new column needs a value at the same index there.
     */
    private static final String[] METADATA_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};

    @Override
    public boolean onCreate() {
        // This runs before StickerApplication.onCreate, so the store must be built here too.
        // prepare then skips the application's later call for the same context.
        StickerPackStore.init(getContext());
        StickerPackStore.prepare();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                MatrixCursor all = new MatrixCursor(METADATA_COLUMNS);
                // If no id list is stored yet, the loop never runs and the cursor is empty rather
                // than an error.
                JSONArray ids = Hawk.get("stickerpacks_v4");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    // An id whose pack is not stored under the bare id adds no row. For example,
                    // with ids p and q and only p stored, the cursor has one row.
                    addPackRow(all, ids.optString(i));
                }
                return all;
            case METADATA_SINGLE_PACK:
                MatrixCursor one = new MatrixCursor(METADATA_COLUMNS);
                // An unknown id gives an empty cursor, not an exception.
                addPackRow(one, uri.getLastPathSegment());
                return one;
            case STICKERS:
                MatrixCursor stickers = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
                // The pack is read from its bare-id key, so a pack held only under
                // "duplicate_<id>" gives an empty sticker list.
                StickerPack pack = Hawk.get(uri.getLastPathSegment());
                if (pack != null) {
                    for (Sticker sticker : pack.getStickers()) {
                        // The emojis become one comma-joined string; for example, 😀 and 👍 give
                        // "😀,👍".
                        stickers.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                    }
                }
                return stickers;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Adds a row for a pack stored under its own id; a pack that was never added gives none.
     */
    private void addPackRow(MatrixCursor cursor, String identifier) {
        StickerPack pack = Hawk.get(identifier);
        if (pack == null) {
            return;
        }
        // The icon is always tray.png inside the pack's folder, and the store and app links are
        // empty. image_data_version is the value stored under "<id>_count", so a count of 1 is
        // reported as "1", and a changed count reports a new version. The two trailing zeros leave
        // the no-cache and animated flags off.
        cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, "tray.png", "", "",
                pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, "",
                String.valueOf(Hawk.<Object>get(identifier + "_count")), 0, 0});
    }

    /**
     * Opens stickers_asset/<id>/<file name> from files/stickers_asset/<id>. A name that leads out
     * of that folder is refused.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the file pattern is served here. Metadata and sticker URIs are refused just like
        // unknown ones.
        if (MATCHER.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        File assets = new File(getContext().getFilesDir(), "stickers_asset");
        // getPathSegments returns decoded segments, so an encoded slash or .. reaches these File
        // objects as a real path part. Index 0 is the literal stickers_asset.
        File packFolder = new File(assets, segments.get(1));
        File file = new File(packFolder, segments.get(2));
        // Both levels are checked: the id must stay under stickers_asset, and the file name must
        // stay under that id's folder.
        if (!StickerPackListActivity.isInsideFolder(assets, packFolder)
                || !StickerPackListActivity.isInsideFolder(packFolder, file)) {
            throw new FileNotFoundException("Outside the sticker folder: " + uri);
        }
        // The file is always opened read-only, whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                // Multi-row cursors get dir types and the single-pack cursor gets an item type.
                // Files are reported as PNG regardless of their bytes.
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKER_FILE:
                return "image/png";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write path throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

// Stand-in for WhatsApp (not available here), for runs and tests; never declared in the app's
// manifest. It answers the enable request as WhatsApp would, by reading the pack through the app's
// provider, and answers the whitelist check for the packs it holds.
package com.example.stubs;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WhatsAppStandIn {
    private static final Set<String> held = ConcurrentHashMap.newKeySet();

    /** Registers the whitelist check; WhatsApp then holds no pack. */
    public static void install() {
        held.clear();
        Robolectric.setupContentProvider(WhitelistProvider.class, "com.whatsapp.provider.sticker_whitelist_check");
    }

    /** Answers the ENABLE_STICKER_PACK request: OK once the metadata, stickers and files all read. */
    public static Instrumentation.ActivityResult answer(Context context, Intent request) {
        String authority = request.getStringExtra("sticker_pack_authority");
        String id = request.getStringExtra("sticker_pack_id");
        String base = "content://" + authority + "/";
        ContentResolver resolver = context.getContentResolver();
        try (Cursor pack = resolver.query(Uri.parse(base + "metadata/" + id), null, null, null, null);
             Cursor stickers = resolver.query(Uri.parse(base + "stickers/" + id), null, null, null, null)) {
            if (pack == null || !pack.moveToFirst()) {
                return refuse("no metadata for pack " + id);
            }
            List<String> files = new ArrayList<>();
            files.add(pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            while (stickers.moveToNext()) {
                files.add(stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            }
            if (files.size() == 1) {
                return refuse("no stickers in pack " + id);
            }
            for (String file : files) {
                try (InputStream in = resolver.openInputStream(Uri.parse(base + "stickers_asset/" + id + "/" + file))) {
                    // Only checks that each file yields one byte. Real WhatsApp also checks the
                    // sticker images themselves, such as their format and size, before it adds a
                    // pack.
                    if (in.read() < 0) {
                        return refuse("empty file " + file);
                    }
                }
            }
        } catch (Exception e) {
            return refuse(e.toString());
        }
        held.add(authority + "/" + id);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
    }

    private static Instrumentation.ActivityResult refuse(String error) {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", error));
    }

    public static class WhitelistProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            String pack = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
            cursor.addRow(new Object[]{held.contains(pack) ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Holds one static check that queries WhatsApp's whitelist provider about a pack of this app.
 */
package com.example.samplestickerapp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class StickerUtils {

    /**
     * Asks WhatsApp whether it holds the pack. No answer (no WhatsApp, a null cursor) is false.
     */
    public static boolean isPackAvailable(Context context, String identifier) {
        // The query names this app's provider authority together with the pack id, so the answer
        // is for that exact pair.
        Uri uri = new Uri.Builder().scheme("content")
                .authority("com.whatsapp.provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        // try-with-resources skips closing a null resource, so a null cursor (no provider
        // answering) reaches the check below safely.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A cursor without a result column throws rather than returning false.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}

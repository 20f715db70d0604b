/*
 * Keeps the Hawk store built once per application and turns the backend's pack array into Hawk
 * entries. Callers first call init to record the application context, then prepare to build the
 * store. storePacks reads and writes Hawk, so prepare must have run before it. Each pack's data
 * lands under keys derived from its identifier, and the ordered id list is written last.
 */
package com.example.samplestickerapp.data;

import android.content.Context;

import com.example.samplestickerapp.CountFormatter;
import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerPack;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The key-value store (Hawk) that the list reads its packs from, filled from the backend's answer.
 */
public class StickerPackStore {

    /**
     * Set by init, and always the application context, so a passed-in activity is never held.
     */
    private static Context appContext;
    /**
     * The context the store was last built for, compared by reference in prepare.
     */
    private static Context builtFor;

    /**
     * Names the application whose storage the store uses.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Builds the store for that application, once.
     */
    public static void prepare() {
        // Only the first prepare for a given context builds Hawk; the later call from the provider
        // or StickerApplication does nothing. Calling prepare before init also does nothing, since
        // both fields are still null.
        if (builtFor != appContext) {
            Hawk.init(appContext).build();
            builtFor = appContext;
        }
    }

    /**
     * Stores each pack under "duplicate_<id>", its sticker count under "duplicate_<id>_count" and
     * its formatted downloads under "<id>_d", then the ids in the server's order under
     * "stickerpacks_v4".
     */
    public static void storePacks(JSONArray packs) throws JSONException {
        // The ids are collected separately and written only after the loop. A JSONException part
        // way through therefore leaves the old id list in place, while packs already handled stay
        // stored.
        JSONArray ids = new JSONArray();
        for (int i = 0; i < packs.length(); i++) {
            JSONObject json = packs.getJSONObject(i);
            // stickers, emojis, image_file, identifier, name, publisher and downloads are required
            // and throw JSONException when missing. The three contact fields use optString and
            // become empty strings when absent.
            JSONArray stickersJson = json.getJSONArray("stickers");
            List<Sticker> stickers = new ArrayList<>();
            for (int j = 0; j < stickersJson.length(); j++) {
                JSONObject stickerJson = stickersJson.getJSONObject(j);
                JSONArray emojisJson = stickerJson.getJSONArray("emojis");
                List<String> emojis = new ArrayList<>();
                for (int k = 0; k < emojisJson.length(); k++) {
                    emojis.add(emojisJson.getString(k));
                }
                stickers.add(new Sticker(stickerJson.getString("image_file"), emojis));
            }
            String id = json.getString("identifier");
            StickerPack pack = new StickerPack(id, json.getString("name"), json.getString("publisher"),
                    json.optString("publisher_email"), json.optString("publisher_website"),
                    json.optString("privacy_policy_website"), stickers);
            // Packs are stored under the duplicate_ prefix, which the provider never reads. The
            // provider sees a pack only when it is stored under its bare id.
            Hawk.put("duplicate_" + id, pack);
            Hawk.put("duplicate_" + id + "_count", stickers.size());
            Hawk.put(id + "_d", CountFormatter.formatCount(json.getInt("downloads")));
            // A repeated identifier overwrites the earlier entries but appears twice in the id
            // list.
            ids.put(id);
        }
        Hawk.put("stickerpacks_v4", ids);
    }
}

/*
 * An immutable pair of a sticker's image file name and its emojis. It is Serializable so it can
 * travel inside a StickerPack intent extra.
 */
package com.example.samplestickerapp;

import java.io.Serializable;
import java.util.List;

public class Sticker implements Serializable {
    public final String imageFileName;
    public final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}

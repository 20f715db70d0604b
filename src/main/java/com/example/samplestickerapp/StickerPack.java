/*
 * Holds one pack's backend fields and its sticker list. The final fields are set once in the
 * constructor. Only the added flag changes afterwards, through setAvailable. The provider reads
 * packs from Hawk, and the details screen receives one as an intent extra.
 */
package com.example.samplestickerapp;

import java.io.Serializable;
import java.util.List;

/**
 * A pack as the backend lists it. Serializable, since it travels as the "sticker_pack" extra.
 */
public class StickerPack implements Serializable {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final List<Sticker> stickers;
    /**
     * Whether WhatsApp holds this pack with its latest stickers.
     */
    private boolean added;

    public StickerPack(String identifier, String name, String publisher, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, List<Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * This writes the same flag that isAdded returns; the two names refer to one state.
     */
    public void setAvailable(boolean available) {
        added = available;
    }

    public boolean isAdded() {
        return added;
    }
}

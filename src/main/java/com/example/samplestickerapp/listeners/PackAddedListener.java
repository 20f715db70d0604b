/*
 * Callback run once WhatsApp reports that a pack was added.
 */
package com.example.samplestickerapp.listeners;

/**
 * Called once WhatsApp reports that a pack was added.
 */
public interface PackAddedListener {
    void onPackAdded();
}

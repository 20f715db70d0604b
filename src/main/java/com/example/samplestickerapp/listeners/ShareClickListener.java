/*
 * Callback for the share button on the list's last row.
 */
package com.example.samplestickerapp.listeners;

/**
 * Called when the share button on the list's last row is clicked.
 */
public interface ShareClickListener {
    void onShareClicked();
}

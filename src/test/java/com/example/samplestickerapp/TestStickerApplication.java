/*
 * Runs the app's normal start-up with SoLoader switched to test mode beforehand.
 */
package com.example.samplestickerapp;

import com.facebook.soloader.SoLoader;

/**
 * The app's own Application, with SoLoader in test mode: on the JVM there is no native library
 * folder for Fresco's set-up to read.
 */
public class TestStickerApplication extends StickerApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate(), where the set-up that needs it runs.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

/*
 * Runs once when the process starts. It configures Fresco to keep image data in buffer memory,
 * then records the application for Hawk and builds the store. init must come before prepare. The
 * content provider makes the same pair of calls, and whichever pair runs second does nothing.
 */
package com.example.samplestickerapp;

import android.app.Application;

import com.example.samplestickerapp.data.StickerPackStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Sets up the image pipeline and the pack store once per process, before the list reads them.
 */
public class StickerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
        StickerPackStore.init(this);
        StickerPackStore.prepare();
    }
}

/*
 * Renders the list screen's window into an ARGB bitmap once the looper settles. It draws once to
 * start image fades, then again a second later, and writes the second frame as PNG.
 */
package com.example.samplestickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.stubs.BackendStandIn;
import com.example.stubs.WhatsAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): launches the launcher activity with the stand-ins running, lets it settle and
 * saves its screen to target/screenshot.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        BackendStandIn.start();
        WhatsAppStandIn.install();
        // The decor view covers the whole window, including the action bar.
        View screen = Robolectric.buildActivity(StickerPackListActivity.class).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // The size comes from the laid-out decor view. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Drawee fades images in from their first draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

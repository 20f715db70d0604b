/*
 * Every screen that extends this makes the action bar's home (up) item act like the back key.
 * Returning true consumes the click, so the superclass adds no up handling of its own.
 */
package com.example.samplestickerapp;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the action bar's up arrow goes back.
 */
public abstract class BaseActivity extends Activity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

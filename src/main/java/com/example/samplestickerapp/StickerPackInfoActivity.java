/*
 * Builds an info screen for one sticker pack from five string extras on the launching intent: a
 * tray icon URI, a website, an email address and a privacy-policy link. The tray icon is read
 * through the content resolver and drawn at the left of its text view, scaled to the size of the
 * email icon. Each link view whose extra is null or empty is removed from the layout with GONE.
 * Otherwise, a tap on it opens the link with a view intent, or starts an email chooser.
 */
package com.example.samplestickerapp;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dirtydevelopers.whatsapp.tamilstickers.R;

import java.io.IOException;
import java.io.InputStream;

public class StickerPackInfoActivity extends BaseActivity {




    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_info);
        Log.d("files dir==>",getFilesDir().toString());
        String trayImageUriString = getIntent().getStringExtra("sticker_pack_tray_icon");
        final String url = getIntent().getStringExtra("sticker_pack_website");
        final String emailId = getIntent().getStringExtra("sticker_pack_email");
        final String privacyPolicyWebsite = getIntent().getStringExtra("sticker_pack_privacy_policy");
        TextView trayIconView = (TextView) findViewById(R.id.tray_icon);
        // Try-with-resources closes the stream on both paths. Only IOException is caught, and on
        // that path the view is left without an icon and the failing URI is logged.
        try (InputStream trayIconInputStream = getContentResolver().openInputStream(Uri.parse(trayImageUriString))) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), trayIconInputStream);
            final Drawable emailDrawable = getDrawableCompat(R.drawable.sticker_3rdparty_email);
            // setCompoundDrawables draws with whatever bounds the drawable already has, so the
            // bounds must be set first. Borrowing the email icon's intrinsic size makes the tray
            // icon match the other rows' icons.
            bitmapDrawable.setBounds(new Rect(0, 0, emailDrawable.getIntrinsicWidth(), emailDrawable.getIntrinsicHeight()));
            trayIconView.setCompoundDrawables(bitmapDrawable, null, null, null);
        } catch (IOException e) {
            Log.e("StickerPackInfoActivity", "could not find the uri for the tray image:" + trayImageUriString);
        }

        TextView websiteTextview = (TextView) findViewById(R.id.view_webpage);
        // TextUtils.isEmpty is true for both a missing extra (null) and an empty string, so either
        // case hides the row.
        if(TextUtils.isEmpty(url)){
            websiteTextview.setVisibility(View.GONE);
        } else {
            websiteTextview.setOnClickListener(view -> onWebsiteClick(url, view));
        }

        TextView emailTextView = (TextView) findViewById(R.id.send_email);
        if(TextUtils.isEmpty(emailId)){
            emailTextView.setVisibility(View.GONE);
        } else {
            emailTextView.setOnClickListener(view -> onEmailClick(emailId, view));
        }

        TextView privacyPolicyTextView = (TextView) findViewById(R.id.privacy_policy);
        if(TextUtils.isEmpty(privacyPolicyWebsite)){
            privacyPolicyTextView.setVisibility(View.GONE);
        } else {
            privacyPolicyTextView.setOnClickListener(view -> onPrivacyPolicyClick(privacyPolicyWebsite, view));
        }

    }

    private void onEmailClick(String emailId, View view) {
        sendEmail(emailId);
    }

    private void sendEmail(String emailId) {
        // The address goes in as the scheme-specific part of a mailto URI, and EXTRA_EMAIL repeats
        // it for mail apps that read the extra instead of the data URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailId, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.info_send_email_to_prompt)));
    }

    private void onPrivacyPolicyClick(String privacyPolicyWebsite, View v) {
        openUrl(privacyPolicyWebsite);
    }

    private void onWebsiteClick(String website, View v) {
        openUrl(website);
    }

    private Drawable getDrawableCompat(int resId) {
        // Context.getDrawable(int) exists only from API 21, so older devices fall back to the
        // deprecated Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawable(resId);
        }
        return getResources().getDrawable(resId);
    }

    private void openUrl(String uri) {
        // The website and privacy-policy rows both land here, so each is handed unchanged to
        // whichever app handles ACTION_VIEW for that URI.
        Uri webpage = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
}

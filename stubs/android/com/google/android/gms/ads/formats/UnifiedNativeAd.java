// Stand-in for Google's ad SDK (not served here): a plain ad with a headline and no other assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    /** getHeadline */
    public String a() {
        return headline;
    }

    /** getBody */
    public String c() {
        return null;
    }

    /** getIcon */
    public Image d() {
        return null;
    }

    /** getCallToAction */
    public String e() {
        return null;
    }

    /** getAdvertiser */
    public String f() {
        return null;
    }

    /** getStarRating */
    public Double g() {
        return null;
    }

    /** getStore */
    public String h() {
        return null;
    }

    /** getPrice */
    public String i() {
        return null;
    }

    /** getVideoController */
    public VideoController j() {
        return new VideoController();
    }

    /** destroy */
    public void k() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        /** getDrawable */
        public abstract Drawable a();
    }
}

// Stand-in for Google's ad SDK (not served here): loading hands the listener a plain ad at once,
// with a headline and no other assets.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(AdRequest request) {
        listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Stand-in ad"));
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd */
        public Builder a(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /** withNativeAdOptions */
        public Builder a(NativeAdOptions options) {
            return this;
        }

        /** withAdListener */
        public Builder a(AdListener adListener) {
            return this;
        }

        /** build */
        public AdLoader a() {
            return new AdLoader(listener);
        }
    }
}

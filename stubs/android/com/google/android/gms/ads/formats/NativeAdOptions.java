// Stand-in for Google's ad SDK (not served here): native ad options hold nothing.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static class Builder {
        /** setVideoOptions */
        public Builder a(VideoOptions videoOptions) {
            return this;
        }

        /** build */
        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}

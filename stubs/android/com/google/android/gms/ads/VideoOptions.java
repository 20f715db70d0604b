// Stand-in for Google's ad SDK (not served here): video options hold nothing.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** setStartMuted */
        public Builder a(boolean startMuted) {
            return this;
        }

        /** build */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}

// Stand-in for Google's ad SDK (not served here): the stand-in's ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    /** hasVideoContent */
    public boolean b() {
        return false;
    }

    /** setVideoLifecycleCallbacks */
    public void a(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /** onVideoEnd */
        public void a() {
        }
    }
}

// Stand-in for Google's ad SDK (not served here): a request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** build */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}

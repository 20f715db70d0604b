// Stand-in for Google's ad SDK: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** The stand-in has nothing to set up. */
    public static void initialize(Context context, String appId) {
    }
}

// Stand-in for Google's ad SDK (not served here): only the members this app calls, under the names
// it calls them.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** initialize: the stand-in has nothing to set up. */
    public static void a(Context context, String appId) {
    }
}

// Stand-in for Google's ad SDK: the ad loader's listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}

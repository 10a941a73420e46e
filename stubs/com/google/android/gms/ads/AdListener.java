// Stand-in for the ad service's listener (the ad SDK is not served here); no ad ever loads, so
// none of its callbacks is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

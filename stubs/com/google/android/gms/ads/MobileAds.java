// Stand-in for the ad service's start-up call (the ad SDK is not served here); it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}

/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shown once: displayed, then dismissed by the viewer. */
    public void show() {
        // Only logs, unlike the SDK's full-screen ad.
        loaded = false;
        Log.i("InterstitialAd", "shown");
    }
}

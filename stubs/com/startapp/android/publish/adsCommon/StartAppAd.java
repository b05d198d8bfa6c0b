/* Stand-in for the StartApp SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public enum AdMode {
        REWARDED_VIDEO
    }

    private AdMode mode;
    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(AdMode mode) {
        this.mode = mode;
        // Ready at once, unlike StartApp, which loads over the network.
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Shown once to a viewer who watches it to the end. */
    public boolean showAd(String adTag) {
        if (!ready)
            return false;
        ready = false;
        if (mode == AdMode.REWARDED_VIDEO) {
            if (videoListener != null)
                videoListener.onVideoCompleted();
        } else {
            Log.i("InterstitialAd", "shown");
        }
        return true;
    }
}

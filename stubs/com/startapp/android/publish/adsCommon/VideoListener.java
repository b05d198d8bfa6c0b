/* Stand-in for the StartApp SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}

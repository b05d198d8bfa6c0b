/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no size, unlike the SDK's.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}

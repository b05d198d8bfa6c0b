/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no size, unlike the SDK's.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}

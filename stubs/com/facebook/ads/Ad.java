/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}

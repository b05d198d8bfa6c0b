/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.google.ads.mediation.admob;

/** Names the network whose extras an ad request carries. */
public class AdMobAdapter {
}

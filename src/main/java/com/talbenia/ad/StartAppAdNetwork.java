/*
 * Adapts the StartApp SDK to AdProvider using a single app id. Banner and interstitial count as
 * enabled when that id is non-empty, while rewarded is always reported as off. create initialises
 * the SDK, turns off its splash and automatic interstitials, and passes on the user's consent from
 * the default shared preferences. It must come before any load or show, since they all use the
 * Context it stores. Interstitial and rewarded objects are rebuilt on every load, and banners are
 * built only when shown.
 */
package com.talbenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;

class StartAppAdNetwork implements AdProvider, VideoListener {

  private String appId;
  private Context context;
  private StartAppAd interstitialAd;
  private StartAppAd rewardedAd;
  private OnRewarded rewardedCallback;

  StartAppAdNetwork(String appId) {
    this.appId = appId;
  }

  @Override
  public boolean isBanner() {
    return !Helper.empty(appId);
  }

  @Override
  public boolean isInter() {
    return !Helper.empty(appId);
  }

  @Override
  public boolean isRewarded() {
    return false;
  }

  @Override
  public boolean isRewardedAvailable() {
    return rewardedAd.isReady();
  }

  @Override
  public void create(Context context) {
    this.context = context;
    StartAppSDK.init(context, appId, false);
    StartAppAd.disableSplash();
    StartAppAd.disableAutoInterstitial();

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    // If no consent was ever stored, the current time and a granted consent are used as defaults.
    StartAppSDK.setUserConsent(context,
        "pas",
        prefs.getLong(TalbeniaAd.CONSENT_TIME_KEY, System.currentTimeMillis()),
        prefs.getBoolean(TalbeniaAd.CONSENT_AD_KEY, true));
  }

  /**
   * Nothing is preloaded here; showBanner builds the banner when it is needed.
   */
  @Override
  public void loadBanner() {

  }

  @Override
  public void loadInter() {
    interstitialAd = new StartAppAd(context);
    interstitialAd.loadAd();
  }

  @Override
  public void loadRewarded() {
    rewardedAd = new StartAppAd(context);
    rewardedAd.setVideoListener(this);
    rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
  }

  @Override
  public void showBanner(ViewGroup container) {
    Banner bannerView;
    try {
      // An Activity is preferred. When the stored Context is not an Activity, the cast throws and
      // the plain Context constructor is used.
      bannerView = new Banner((Activity) context);
    } catch (ClassCastException ignore) {
      bannerView = new Banner(context);
    }
    // The package name serves as the ad tag, and the interstitial and rewarded shows pass it too.
    bannerView.setAdTag(context.getPackageName());
    container.addView(bannerView);
  }

  @Override
  public void showInter() {
    if (interstitialAd.isReady()) {
      interstitialAd.showAd(context.getPackageName());
    }
  }

  @Override
  public void showRewarded(OnRewarded callback) {
    rewardedCallback = callback;
    if (rewardedAd.isReady()) {
      rewardedAd.showAd(context.getPackageName());
    }
  }

  @Override
  public void destroy() {
    // Only the references are dropped; the SDK objects get no release call.
    if (interstitialAd != null) {
      interstitialAd = null;
    }
    if (rewardedAd != null) {
      rewardedAd = null;
    }
  }

  @Override
  public void onVideoCompleted() {
    // As with the other network, the completion flag is written before the optional callback runs.
    TalbeniaAd.setRewardedCompleted(context, true);
    if (rewardedCallback != null) {
      rewardedCallback.onCompleted();
    }
  }
}

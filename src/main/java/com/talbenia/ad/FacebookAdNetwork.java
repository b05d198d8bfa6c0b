/*
 * Adapts the Facebook Audience Network SDK to AdProvider, with one placement id per ad format, and
 * treats a format as enabled only when its id is non-empty. create must run first because it
 * stores the Context that every load method passes to the SDK. Each load destroys the previous ad
 * object, then builds and loads a new one with this instance as its listener. The show methods act
 * only on an ad that has already loaded, and a dismissed interstitial starts the next load. A
 * completed rewarded video is recorded through TalbeniaAd before the caller's OnRewarded is
 * notified.
 */
package com.talbenia.ad;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

class FacebookAdNetwork implements AdProvider,
    InterstitialAdListener, RewardedVideoAdListener {

  private String bannerPlacementId;
  private String interPlacementId;
  private String rewardedPlacementId;
  private AdView bannerView;
  private InterstitialAd interstitialAd;
  private RewardedVideoAd rewardedVideoAd;
  private Context context;
  private OnRewarded rewardedCallback;

  FacebookAdNetwork(String bannerPlacementId,
                    String interPlacementId,
                    String rewardedPlacementId) {
    this.bannerPlacementId = bannerPlacementId;
    this.interPlacementId = interPlacementId;
    this.rewardedPlacementId = rewardedPlacementId;
  }

  @Override
  public boolean isBanner() {
    return !Helper.empty(bannerPlacementId);
  }

  @Override
  public boolean isInter() {
    return !Helper.empty(interPlacementId);
  }

  @Override
  public boolean isRewarded() {
    return !Helper.empty(rewardedPlacementId);
  }

  @Override
  public boolean isRewardedAvailable() {
    // Checks the current rewarded object, which only loadRewarded assigns, so loadRewarded must be
    // called before this.
    return rewardedVideoAd.isAdLoaded();
  }

  @Override
  public void create(Context context) {
    this.context = context;
  }

  @Override
  public void loadBanner() {
    // The old banner is destroyed before it is replaced, so its SDK resources are released.
    if (bannerView != null) {
      bannerView.destroy();
    }
    bannerView = new AdView(context,
                            bannerPlacementId,
                            AdSize.BANNER_HEIGHT_50);
    bannerView.setAdListener(this);
    bannerView.loadAd();
  }

  @Override
  public void loadInter() {
    if (interstitialAd != null) {
      interstitialAd.destroy();
    }
    interstitialAd = new InterstitialAd(context,
                                        interPlacementId);
    interstitialAd.setAdListener(this);
    interstitialAd.loadAd();
  }

  @Override
  public void loadRewarded() {
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy();
    }
    rewardedVideoAd = new RewardedVideoAd(context,
                                          rewardedPlacementId);
    rewardedVideoAd.setAdListener(this);
    rewardedVideoAd.loadAd();
  }

  @Override
  public void showBanner(ViewGroup container) {
    // Adds the view built by the latest loadBanner, whether or not its ad has finished loading.
    container.addView(bannerView);
  }

  @Override
  public void showInter() {
    if (interstitialAd.isAdLoaded()) {
      interstitialAd.show();
    }
  }

  @Override
  public void showRewarded(OnRewarded callback) {
    // The callback is stored even when nothing is shown, and each call replaces it. Completion and
    // close events go to whichever callback was stored last.
    rewardedCallback = callback;
    if (rewardedVideoAd.isAdLoaded()) {
      rewardedVideoAd.show();
    }
  }

  @Override
  public void destroy() {
    // Each ad is destroyed and then nulled, so a second destroy, or a later load, has nothing left
    // to release.
    if (bannerView != null) {
      bannerView.destroy();
      bannerView = null;
    }
    if (interstitialAd != null) {
      interstitialAd.destroy();
      interstitialAd = null;
    }
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy();
      rewardedVideoAd = null;
    }
  }

  @Override
  public void onInterstitialDisplayed(Ad ad) {

  }

  @Override
  public void onInterstitialDismissed(Ad ad) {
    // Reloading as soon as the interstitial is dismissed keeps one ready for the next showInter.
    loadInter();
  }

  @Override
  public void onError(Ad ad, AdError adError) {
    // This listener is shared by all three formats and only logs here. No reload is attempted, so
    // a failed format stays unloaded until its load method runs again.
    Log.e(FacebookAdNetwork.class.getSimpleName(),
            "ERROR " + adError.getErrorCode() + " " + adError.getErrorMessage() + " (" + ad.getPlacementId() + ")");
  }

  @Override
  public void onAdLoaded(Ad ad) {

  }

  @Override
  public void onAdClicked(Ad ad) {

  }

  @Override
  public void onRewardedVideoCompleted() {
    // The completion flag is written before the callback, so it is recorded even when no callback
    // was given.
    TalbeniaAd.setRewardedCompleted(context, true);
    if (rewardedCallback != null) {
      rewardedCallback.onCompleted();
    }
  }

  @Override
  public void onLoggingImpression(Ad ad) {

  }

  @Override
  public void onRewardedVideoClosed() {
    if (rewardedCallback != null) {
      rewardedCallback.onClosed();
    }
  }
}

/*
 * Wraps the Google Mobile Ads SDK as one AdProvider. It keeps the app id and the ad unit ids given
 * at construction, builds a banner view, an interstitial and a rewarded video on demand, and
 * forwards rewarded events to an OnRewarded callback. create must run first, because every load
 * call builds its objects and requests from the context it stores, and each show call acts only on
 * the object its matching load call built. Every request reads the consent preference written by
 * TalbeniaAd.setConsent, and a granted reward is recorded through TalbeniaAd.setRewardedCompleted.
 */
package com.talbenia.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The class also registers itself as the rewarded video listener in loadRewarded, so the callbacks
 * at the end of the class reach the callback stored by showRewarded.
 */
class AdMobProvider implements AdProvider, RewardedVideoAdListener {
    private Context context;
    private String appId;
    private String bannerId;
    private String interId;
    private String rewardedId;
    private AdView bannerView;
    private InterstitialAd interstitial;
    private RewardedVideoAd rewardedVideo;
    private OnRewarded callback;

    /**
     * Admob constructor.
     */
    AdMobProvider(String appId, String bannerId, String interId, String rewardedId) {
        this.appId = appId;
        this.bannerId = bannerId;
        this.interId = interId;
        this.rewardedId = rewardedId;
    }

    @Override
    public boolean isBanner() {
        // A format counts as configured only when both the app id and its own unit id are
        // non-empty by Helper.empty. For example, with an app id but no banner id, isBanner is
        // false.
        return !Helper.empty(appId) && !Helper.empty(bannerId);
    }

    @Override
    public boolean isInter() {
        return !Helper.empty(appId) && !Helper.empty(interId);
    }

    @Override
    public boolean isRewarded() {
        return !Helper.empty(appId) && !Helper.empty(rewardedId);
    }

    @Override
    public boolean isRewardedAvailable() {
        // Reports whether the rewarded video built by loadRewarded has finished loading, so
        // loadRewarded must have run before this is called.
        return rewardedVideo.isLoaded();
    }

    @Override
    public void create(Context context) {
        this.context = context;
        // Initializes the SDK with the app id, and keeps the context that all later loads and
        // requests use.
        MobileAds.initialize(context, appId);
    }

    @Override
    public void loadBanner() {
        // An earlier banner is destroyed before a new one replaces it, so a repeated load does not
        // keep the previous view around.
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = new AdView(context);
        // SMART_BANNER lets the SDK size the banner to the screen width.
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(bannerId);
        bannerView.loadAd(buildRequest());
    }

    @Override
    public void loadInter() {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(interId);
        interstitial.loadAd(buildRequest());
    }

    @Override
    public void loadRewarded() {
        // The SDK rewarded instance is paused and destroyed before it is fetched again. The resume
        // after loadAd mirrors that pause.
        if (rewardedVideo != null) {
            rewardedVideo.pause(context);
            rewardedVideo.destroy(context);
        }
        rewardedVideo = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideo.setRewardedVideoAdListener(this);
        rewardedVideo.loadAd(rewardedId, buildRequest());
        rewardedVideo.resume(context);
    }

    @Override
    public void showBanner(ViewGroup parent) {
        // Adds the banner built by the last loadBanner to the given parent.
        parent.addView(bannerView);
    }

    @Override
    public void showInter() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void showRewarded(OnRewarded callback) {
        // The callback is stored before the loaded check, so it is replaced even when no video is
        // ready and nothing is shown.
        this.callback = callback;
        if (rewardedVideo.isLoaded()) {
            rewardedVideo.show();
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (interstitial != null) {
            // The interstitial only has its reference dropped, while the banner and the rewarded
            // video are destroyed through the SDK.
            interstitial = null;
        }
        if (rewardedVideo != null) {
            rewardedVideo.pause(context);
            rewardedVideo.destroy(context);
            rewardedVideo = null;
        }
    }

    /**
     * Build request.
     *
     * @return the ad request instance
     */
    private AdRequest buildRequest() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Bundle bundle = new Bundle();
        // Consent defaults to true when it was never set, so requests are personalized until
        // setConsent(context, false) has been stored. After that the npa extra is added, which
        // asks the SDK for non-personalized ads.
        if (!prefs.getBoolean(TalbeniaAd.CONSENT_AD_KEY, true)) {
            bundle.putString("npa", "1");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
    }


    /* RewardedVideoAdListener */

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // This fires whether or not a reward was earned. The callback is null if showRewarded was
        // never called.
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The flag is saved before the callback runs, so a caller reading
        // TalbeniaAd.isRewardedCompleted inside onCompleted sees true. TalbeniaAd.loadRewarded
        // resets it to false.
        TalbeniaAd.setRewardedCompleted(context, true);
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}

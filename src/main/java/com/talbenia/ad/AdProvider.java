/*
 * Contract shared by the ad providers and the TalbeniaAd dispatcher: the is* methods report
 * configured formats, create precedes the loads, and each load precedes its show.
 */
package com.talbenia.ad;

import android.content.Context;
import android.view.ViewGroup;

interface AdProvider {
    boolean isBanner();

    boolean isInter();

    boolean isRewarded();

    boolean isRewardedAvailable();

    void create(Context context);

    void loadBanner();

    void loadInter();

    void loadRewarded();

    void showBanner(ViewGroup parent);

    void showInter();

    void showRewarded(OnRewarded callback);

    void destroy();
}

/*
 * Checks TalbeniaAd's rotation between ad networks, its pacing of interstitials, the effect of a
 * completed rewarded ad on banners, and banner placement, all under Robolectric. Banners are
 * observed through the RelativeLayout that a PDFReader holds for them. Shown interstitials are
 * counted from the log entries under the InterstitialAd tag. Both the rotation and the
 * interstitial count carry over from one TalbeniaAd to the next, so the order of create calls
 * inside a test matters.
 */
package com.talbenia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talbenia.view.PDFReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaAdTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TalbeniaAd.Builder rotation() {
        // AdMob serves banners only, Facebook interstitials only, the host both: each turn tells its network.
        return new TalbeniaAd.Builder()
                .setHost("host".toCharArray(), 3)
                .setAdmob("app", "banner", null, null)
                .setFacebook(null, "inter", null);
    }

    @Test
    public void eachStartPicksTheNextNetworkAndTheHostEveryShareThTurn() {
        List<String> turns = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            TalbeniaAd ad = rotation().create(activity);
            // An instance with both a banner and an interstitial can only be the host's turn,
            // because the AdMob setup alone gives banners and the Facebook setup alone gives
            // interstitials.
            turns.add(ad.isBanner() && ad.isInter() ? "host" : ad.isBanner() ? "admob" : "facebook");
        }
        // With a share of 3 over seven starts, positions 3 and 6 go to the host; the remaining
        // starts alternate facebook then admob, beginning with facebook.
        assertEquals(List.of("facebook", "admob", "host", "facebook", "admob", "host", "facebook"), turns);
    }

    private TalbeniaAd interEveryThird() {
        // This configures only an AdMob interstitial unit and asks for an interstitial on every
        // third showInterEvery call. The interstitial is loaded up front so that a show can
        // happen.
        TalbeniaAd ad = new TalbeniaAd.Builder().setHost("host".toCharArray(), 0)
                .setAdmob("app", null, "inter", null).setInterEvery(3).create(activity);
        ad.loadInter();
        return ad;
    }

    private static int interstitialsShown() {
        // Each shown interstitial leaves one log entry under this tag, so the entry count is the
        // number of interstitials shown.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void showInterEveryShowsOnTheNthCallAndKeepsCountAcrossInstances() {
        TalbeniaAd ad = interEveryThird();
        ad.showInterEvery();
        ad.showInterEvery();
        assertEquals(0, interstitialsShown());
        ad.showInterEvery();
        assertEquals(1, interstitialsShown());
        // Calls four and five leave the count at one. The sixth call is made on a newly created
        // instance and still shows an interstitial, so the call count is shared between instances
        // rather than kept per object.
        ad.showInterEvery();
        ad.showInterEvery();
        interEveryThird().showInterEvery();
        assertEquals(2, interstitialsShown());
    }

    private RelativeLayout bannerWrapperOfNewReader(int gravity) {
        PDFReader reader = new PDFReader(activity);
        // The reader's ad settings are given through adb() before setContentView attaches the
        // reader; the first RelativeLayout among the reader's children is then taken as the banner
        // wrapper.
        reader.adb().setAdmob("app", "banner", null, "rewarded").setBannerGravity(gravity);
        activity.setContentView(reader);
        for (int i = 0; i < reader.getChildCount(); i++) {
            View child = reader.getChildAt(i);
            if (child instanceof RelativeLayout)
                return (RelativeLayout) child;
        }
        throw new AssertionError("no banner wrapper");
    }

    @Test
    public void completedRewardedAdKeepsTheBannerOutUntilTheNextLoad() {
        // Before any rewarded ad has completed, a new reader's wrapper holds one banner.
        assertEquals(1, bannerWrapperOfNewReader(Gravity.BOTTOM).getChildCount());

        TalbeniaAd ad = new TalbeniaAd.Builder().setHost("host".toCharArray(), 0)
                .setAdmob("app", null, null, "rewarded").create(activity);
        ad.loadRewarded();
        assertTrue(ad.isRewardedAvailable());
        final boolean[] completed = {false};
        ad.showRewarded(new OnRewarded() {
            @Override public void onCompleted() { completed[0] = true; }
            @Override public void onClosed() {}
        });
        // onCompleted has already run by this line, during showRewarded itself, and from then on a
        // new reader shows no banner.
        assertTrue(completed[0]);
        assertTrue(ad.isRewardedCompleted());
        assertEquals(0, bannerWrapperOfNewReader(Gravity.BOTTOM).getChildCount());

        // Loading a new rewarded ad clears the completed flag, and banners come back in new
        // readers.
        ad.loadRewarded();
        assertFalse(ad.isRewardedCompleted());
        assertEquals(1, bannerWrapperOfNewReader(Gravity.BOTTOM).getChildCount());
    }

    @Test
    public void startAppShowsItsBannerInAViewWhoseContextIsNoActivity() {
        // A ContextThemeWrapper around the activity is a Context that is not itself an Activity,
        // which is the case covered here for StartApp.
        PDFReader reader = new PDFReader(new ContextThemeWrapper(activity, 0));
        reader.adb().setStartApp("app");
        activity.setContentView(reader);
        // Here the reader's child 0 is the banner wrapper, and it holds the StartApp banner.
        assertEquals(1, ((ViewGroup) reader.getChildAt(0)).getChildCount());
    }

    @Test
    public void bannerGoesToTheTopOrTheBottom() {
        // Placement is read from the wrapper's RelativeLayout rules: TOP sets only
        // ALIGN_PARENT_TOP, BOTTOM sets only ALIGN_PARENT_BOTTOM, and the other rule stays 0.
        int[] top = ((RelativeLayout.LayoutParams) bannerWrapperOfNewReader(Gravity.TOP).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, top[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, top[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        int[] bottom = ((RelativeLayout.LayoutParams) bannerWrapperOfNewReader(Gravity.BOTTOM).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, bottom[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, bottom[RelativeLayout.ALIGN_PARENT_TOP]);
    }
}

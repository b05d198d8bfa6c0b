/*
 * Checks the splash screen on its first start and on later starts: whether it shows the privacy
 * agreement or the three ad choices, how those choices write the consent preference and advance,
 * what "without ads" does with and without a rewarded ad, and how a style sets its colour, image
 * and texts. Each test builds a FlatSplash in a fresh activity, hooks a counter onto its callback
 * and attaches it, then clicks its buttons and reads views, preferences and the latest dialog.
 */
package com.talbenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.talbenia.Await;
import com.talbenia.example.MainActivity;
import com.talbenia.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlatSplashTest {
    /**
     * Preference key that consent() reads back to see which choice was stored.
     */
    private static final String CONSENT = "com.talbenia.ad.TalbeniaAd.consent.ad";
    /**
     * JUnit 4 makes a new test instance per test method, so each test gets its own activity and a
     * counter that starts at zero.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Counts how often the splash's callback fired, that is, how often it went on.
     */
    private int nexts;

    /**
     * Wires the counter and attaches the splash as the whole content, replacing any splash
     * attached earlier in the same test; attaching is what lets layout give the buttons real
     * widths.
     */
    private FlatSplash splash(FlatSplash splash) {
        splash.data().setCallback(() -> nexts++);
        activity.setContentView(splash);
        return splash;
    }

    private boolean consent() {
        // An unset key reads as true, so a false result can only come from a stored false.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(CONSENT, true);
    }

    @Test
    public void firstStartAsksToAgreeAndLaterStartsOfferTheChoices() {
        FlatSplash first = splash(new FlatSplash(activity, R.style.Splash));
        assertEquals(View.VISIBLE, first.view().getPrivacyWrapper().getVisibility());
        // The choice buttons share a parent row, so the row's visibility stands for all three.
        assertEquals(View.GONE, ((View) first.view().getPersonalizedAds().getParent()).getVisibility());
        // Agreeing hides the privacy text and shows the choice row on this same splash.
        first.view().getAgree().performClick();
        assertEquals(View.GONE, first.view().getPrivacyWrapper().getVisibility());
        assertEquals(View.VISIBLE, ((View) first.view().getPersonalizedAds().getParent()).getVisibility());

        // A second splash built after the agreement must start straight at the choices.
        FlatSplash later = splash(new FlatSplash(activity, R.style.Splash));
        assertEquals(View.GONE, later.view().getPrivacyWrapper().getVisibility());
        assertEquals(View.VISIBLE, ((View) later.view().getWithoutAds().getParent()).getVisibility());
        // Runs the main looper's pending tasks so layout has measured the buttons before their
        // widths are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.view().getNonPersonalizedAds().getWidth() > 0 && later.view().getWithoutAds().getWidth() > 0);
    }

    @Test
    public void consentChoicesStoreTheFlagAndGoOn() {
        FlatSplash splash = splash(new FlatSplash(activity, R.style.Splash));
        // The non-personalized choice stores false and goes on once.
        splash.view().getNonPersonalizedAds().performClick();
        assertFalse(consent());
        assertEquals(1, nexts);
        // The buttons stay usable after a choice, so a second click overwrites the flag with true
        // and the counter reaches 2.
        splash.view().getPersonalizedAds().performClick();
        assertTrue(consent());
        assertEquals(2, nexts);
    }

    @Test
    public void withoutAdsPlaysTheLoadedRewardedAdThenTheExampleGoesOnWithoutBanner() {
        // A first MainActivity is set up and dropped so the one kept is this test's second launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds the options menu by hand from a throwaway PopupMenu's Menu.
        later.onCreateOptionsMenu(new PopupMenu(later, new View(later)).getMenu());
        ViewGroup content = (ViewGroup) later.findViewById(android.R.id.content);
        ((FlatSplash) content.getChildAt(0)).view().getWithoutAds().performClick();
        // The latest dialog is the one opened by the "without ads" click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.talbenia.lib.R.string.flatSplashAvailable),
                shadowOf(dialog).getMessage().toString());
        // Accepting the offer, then running posted work, should leave a Dictionary in the splash's
        // place.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dictionary dictionary = (Dictionary) content.getChildAt(0);
        // The Dictionary's first child holds no views, so no banner was added.
        assertEquals(0, ((ViewGroup) dictionary.getChildAt(0)).getChildCount());
        // Polls until the word list's cursor is loaded, since that load finishes after the click
        // returns.
        Await.until(() -> dictionary.data().getAdapter().getCursor() != null);
    }

    @Test
    public void withoutAdsAndNoRewardedAdShowsTheUnavailableText() {
        // Built without a style; the dialog then reports that no rewarded ad is available.
        FlatSplash splash = splash(new FlatSplash(activity));
        splash.view().getWithoutAds().performClick();
        assertEquals(activity.getString(com.talbenia.lib.R.string.flatSplashUnavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Going on only happens through the callback, so zero shows the splash stayed.
        assertEquals(0, nexts);
    }

    @Test
    public void styleSetsTheColourImageAndTexts() {
        FlatSplash splash = splash(new FlatSplash(activity, R.style.CustomSplash));
        // The cast also requires the background to be a plain ColorDrawable.
        assertEquals(0xFF2E7D32, ((ColorDrawable) splash.getBackground()).getColor());
        assertEquals(View.VISIBLE, splash.view().getSplashImage().getVisibility());
        // With an image set, the image shows and the default splash block is hidden.
        assertEquals(View.GONE, splash.view().getSplashWrapper().getVisibility());
        assertEquals("Custom privacy", splash.view().getPrivacy().getText().toString());
        assertEquals("Custom agree", splash.view().getAgree().getText().toString());
        assertEquals("Custom personalized", splash.view().getPersonalizedAds().getText().toString());
        assertEquals("Custom non-personalized", splash.view().getNonPersonalizedAds().getText().toString());
        assertEquals("Custom without ads", splash.view().getWithoutAds().getText().toString());
    }
}

/*
 * Picks one ad provider on each create call and routes every banner, interstitial and rewarded
 * call to it, so the app only talks to this class. Providers registered through the Builder rotate
 * in insertion order, driven by a launch counter kept in the default shared preferences, and the
 * host provider takes every share-th turn. Each public method checks that its format is enabled in
 * the config and supported by the chosen provider before delegating. The same preferences hold the
 * ad consent read by AdMobProvider, the rewarded-completed flag it sets, and the counter behind
 * showInterEvery.
 */
package com.talbenia.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

import java.util.LinkedHashMap;

public class TalbeniaAd implements AdProvider {
    /**
     * AdMobProvider reads this key when it builds requests. setConsent writes it together with
     * CONSENT_TIME_KEY.
     */
    static final String CONSENT_AD_KEY = TalbeniaAd.class.getName() + ".consent.ad";
    static final String CONSENT_TIME_KEY = TalbeniaAd.class.getName() + ".consent.time";
    private static final String REWARDED_COMPLETED_KEY = TalbeniaAd.class.getName() + ".rewarded.completed";
    private final HostAd host;
    /**
     * Keyed by provider class, so each network appears at most once. Iteration follows the order
     * of the first put, and that order is the rotation order in create.
     */
    private final LinkedHashMap<Class, AdProvider> ads;
    private final BannerConfig banner;
    private final InterConfig inter;
    private final RewardedConfig rewarded;
    /**
     * The provider chosen by create. It stays null until create runs, and while it is null every
     * is* check returns false.
     */
    private AdProvider current;
    private Context context;
    private SharedPreferences prefs;

    private TalbeniaAd(HostAd host, LinkedHashMap<Class, AdProvider> ads, BannerConfig banner,
            InterConfig inter, RewardedConfig rewarded) {
        this.host = host;
        this.ads = ads;
        this.banner = banner;
        this.inter = inter;
        this.rewarded = rewarded;
    }

    @Override
    public boolean isBanner() {
        // Both the builder's config flag and the chosen provider must allow the format. The null
        // test makes calls made before create return false.
        return banner.enabled && current != null && current.isBanner();
    }

    @Override
    public boolean isInter() {
        return inter.enabled && current != null && current.isInter();
    }

    @Override
    public boolean isRewarded() {
        return rewarded.enabled && current != null && current.isRewarded();
    }

    @Override
    public boolean isRewardedAvailable() {
        // current is only read after isRewarded has returned true, and isRewarded has already
        // checked that current is non-null.
        return isRewarded() && current.isRewardedAvailable();
    }

    public boolean isRewardedCompleted() {
        // The preference is cleared in loadRewarded and set when AdMobProvider receives a reward.
        // prefs is only assigned by create.
        return prefs.getBoolean(REWARDED_COMPLETED_KEY, false);
    }

    @Override
    public void create(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The keys include the host's toString, which is its id and its share, so changing either
        // one starts the counters from zero.
        String adKey = host + ".ad";
        String hostKey = host + ".host";
        // turn counts create() calls since install; hostTurns counts how many of them went to
        // the host.
        int turn = prefs.getInt(adKey, 0) + 1;
        int hostTurns = prefs.getInt(hostKey, 0);
        if (ads.size() > 0) {
            // Subtracting hostTurns means host turns do not advance the rotation. With 2 providers
            // and share 10: turns 1..9 cycle index 1,0,1..., turn 10 goes to host and hostTurns
            // becomes 1, so turn 11 gives (11-1)%2=0 and the cycle continues.
            current = (AdProvider) ads.values().toArray()[(turn - hostTurns) % ads.size()];
        } else {
            current = host;
        }
        // With share 0 the host never takes a turn; the ++hostTurns > 0 test only increments
        // hostTurns, since the count is not negative.
        if (host.share > 0 && turn % host.share == 0 && ++hostTurns > 0) {
            current = host;
        }
        // The counters are saved before the chosen provider is created, so a launch is counted
        // even when no format is enabled.
        prefs.edit().putInt(adKey, turn).apply();
        prefs.edit().putInt(hostKey, hostTurns).apply();
        // The provider is initialized only when at least one format is both enabled and supported
        // by it.
        if (isBanner() || isInter() || isRewarded()) {
            current.create(context);
        }
    }

    @Override
    public void loadBanner() {
        if (isBanner()) {
            current.loadBanner();
        }
    }

    @Override
    public void loadInter() {
        if (isInter()) {
            current.loadInter();
        }
    }

    @Override
    public void loadRewarded() {
        if (isRewarded()) {
            current.loadRewarded();
        }
        // The completion flag is cleared even when rewarded ads are off, so isRewardedCompleted
        // reports false until a new reward arrives.
        setRewardedCompleted(context, false);
    }

    @Override
    public void showBanner(ViewGroup container) {
        if (isBanner()) {
            current.showBanner(container);
        }
    }

    /**
     * Get banner background color.
     *
     * @return the color int
     */
    public int getBannerColor() {
        return banner.color;
    }

    /**
     * Get banner gravity.
     *
     * @return the gravity int
     */
    public int getBannerGravity() {
        return banner.gravity;
    }

    @Override
    public void showInter() {
        if (isInter()) {
            current.showInter();
        }
    }

    /**
     * Show an interstitial on every n-th call.
     */
    public void showInterEvery() {
        // Counts calls in a preference under the host key. With every set to 10, calls 1 to 9
        // store 1 to 9, and the tenth call shows an interstitial and stores 0. With every at 1 or
        // less, each call shows one. The counter resets even if showInter shows nothing.
        String key = host + ".inter";
        int inters = prefs.getInt(key, 0) + 1;
        if (inters < inter.every) {
            prefs.edit().putInt(key, inters).apply();
        } else {
            showInter();
            prefs.edit().putInt(key, 0).apply();
        }
    }

    @Override
    public void showRewarded(OnRewarded callback) {
        if (isRewarded()) {
            current.showRewarded(callback);
        }
    }

    /**
     * Set ad consent.
     *
     * @param context the context instance
     * @param ad true = allow ad, load personalized one, false = allow ad, load non personalized one
     */
    public static void setConsent(Context context, boolean ad) {
        // Static, so consent can be stored before any instance exists. The time of the choice is
        // stored beside it.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean(CONSENT_AD_KEY, ad).putLong(CONSENT_TIME_KEY, System.currentTimeMillis())
                .apply();
    }

    /**
     * Set rewarded completed property.
     *
     * @param context the context instance
     * @param ok true = completed, false = otherwise
     */
    static void setRewardedCompleted(Context context, boolean ok) {
        // Static and package-private, so AdMobProvider can record a reward with only a context.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean(REWARDED_COMPLETED_KEY, ok).apply();
    }

    @Override
    public void destroy() {
        // Applies the same test as create before delegating to the provider.
        if (isBanner() || isInter() || isRewarded()) {
            current.destroy();
        }
    }

    private static class BannerConfig {
        boolean enabled;
        int color;
        int gravity;

        BannerConfig(boolean enabled, int color, int gravity) {
            this.enabled = enabled;
            this.color = color;
            this.gravity = gravity;
        }
    }

    private static class InterConfig {
        boolean enabled;
        int every;

        InterConfig(boolean enabled, int every) {
            this.enabled = enabled;
            this.every = every;
        }
    }

    private static class RewardedConfig {
        boolean enabled;

        RewardedConfig(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * The host provider, built from an id passed as a char array. share is the turn interval used
     * in create, and a share of 0 keeps the host out of the rotation.
     */
    private static class HostAd extends StartAppAdNetwork {
        private String name;
        private int share;

        HostAd(char[] startAppId, int share) {
            super(new String(startAppId));
            name = new String(startAppId);
            this.share = share;
        }

        // Used as the preference key prefix.
        @Override
        public String toString() {
            return name + "." + share;
        }
    }

    public static class Builder {
        /**
         * Defaults: the host takes every 10th turn, all three formats are enabled, the banner is
         * black and at the bottom, and an interstitial shows on every 10th showInterEvery call.
         */
        private HostAd host = new HostAd("STARTAPP_APP_ID".toCharArray(), 10);
        private LinkedHashMap<Class, AdProvider> ads = new LinkedHashMap<>();
        private BannerConfig banner = new BannerConfig(true, Color.BLACK, Gravity.BOTTOM);
        private InterConfig inter = new InterConfig(true, 10);
        private RewardedConfig rewarded = new RewardedConfig(true);

        /**
         * The config objects and the provider map are passed without copying, so builder setters
         * called after build also change the built instance.
         */
        public TalbeniaAd build() {
            return new TalbeniaAd(host, ads, banner, inter, rewarded);
        }

        /**
         * Build the ad instance and create it.
         */
        public TalbeniaAd create(Context context) {
            // Shortcut for build followed by create on the new instance.
            TalbeniaAd ad = build();
            ad.create(context);
            return ad;
        }

        /**
         * Set attributes from xml res.
         *
         * @param context the context instance
         * @param attrs the attribute set
         * @param defStyle the default style
         */
        public Builder setXml(Context context, AttributeSet attrs, int defStyle) {
            // Attributes are applied only when Theme.available accepts the set. Each read falls
            // back to the builder's current value.
            if (Theme.available(attrs, defStyle)) {
                Theme theme = new Theme(context, attrs, defStyle,
                        R.styleable.TalbeniaAd, R.styleable.TalbeniaAd_talbeniaAd);
                setBanner(theme.getBoolean(R.styleable.TalbeniaAd_banner, banner.enabled));
                setInter(theme.getBoolean(R.styleable.TalbeniaAd_inter, inter.enabled));
                setRewarded(theme.getBoolean(R.styleable.TalbeniaAd_rewarded, rewarded.enabled));
                // Providers are registered only when some format is on, in the order AdMob,
                // Facebook, StartApp, and that order becomes their rotation order.
                if (banner.enabled || inter.enabled || rewarded.enabled) {
                    if (theme.getBoolean(R.styleable.TalbeniaAd_admob, false)) {
                        setAdmob(theme.getString(R.styleable.TalbeniaAd_admobId),
                                theme.getString(R.styleable.TalbeniaAd_admobBanner),
                                theme.getString(R.styleable.TalbeniaAd_admobInter),
                                theme.getString(R.styleable.TalbeniaAd_admobRewarded));
                    }
                    if (theme.getBoolean(R.styleable.TalbeniaAd_facebook, false)) {
                        setFacebook(theme.getString(R.styleable.TalbeniaAd_facebookBanner),
                                theme.getString(R.styleable.TalbeniaAd_facebookInter),
                                theme.getString(R.styleable.TalbeniaAd_facebookRewarded));
                    }
                    if (theme.getBoolean(R.styleable.TalbeniaAd_startApp, false)) {
                        setStartApp(theme.getString(R.styleable.TalbeniaAd_startAppId));
                    }
                }
                setInterEvery(theme.getInteger(R.styleable.TalbeniaAd_interEvery, inter.every));
                setBannerGravity(theme.getInteger(R.styleable.TalbeniaAd_bannerGravity, banner.gravity));
                setBannerColor(theme.getColor(R.styleable.TalbeniaAd_bannerColor, banner.color));
                theme.recycle();
            }
            return this;
        }

        public Builder setHost(char[] startAppId, int share) {
            host = new HostAd(startAppId, share);
            return this;
        }

        public Builder setAdmob(String appId, String bannerId, String interId, String rewardedId) {
            // A second call replaces the earlier AdMob provider but keeps its place in the
            // rotation.
            ads.put(AdMobProvider.class, new AdMobProvider(appId, bannerId, interId, rewardedId));
            return this;
        }

        public Builder setFacebook(String bannerId, String interId, String rewardedId) {
            ads.put(FacebookAdNetwork.class, new FacebookAdNetwork(bannerId, interId, rewardedId));
            return this;
        }

        public Builder setStartApp(String appId) {
            ads.put(StartAppAdNetwork.class, new StartAppAdNetwork(appId));
            return this;
        }

        public Builder setBanner(boolean banner) {
            this.banner.enabled = banner;
            return this;
        }

        public Builder setInter(boolean inter) {
            this.inter.enabled = inter;
            return this;
        }

        public Builder setRewarded(boolean rewarded) {
            this.rewarded.enabled = rewarded;
            return this;
        }

        public Builder setBannerColor(int color) {
            banner.color = color;
            return this;
        }

        public Builder setBannerGravity(int gravity) {
            banner.gravity = gravity;
            return this;
        }

        public Builder setInterEvery(int every) {
            inter.every = every;
            return this;
        }
    }
}

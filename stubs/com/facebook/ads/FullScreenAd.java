/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.facebook.ads;

/** What the stand-in's interstitial and rewarded video share: a load that succeeds at once, shown once. */
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Succeeds at once and never calls onError; the SDK loads asynchronously.
        loaded = true;
        if (listener != null)
            listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows a loaded ad to a viewer who watches it to the end, all to the listener that it was shown with. */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        if (listener != null)
            play(listener);
        return true;
    }

    abstract void play(L listener);

    public void destroy() {
        loaded = false;
        listener = null;
    }
}

/* Stand-in for the StartApp SDK (an ad service, not rebuilt here): loads succeed at once, nothing touches a network. */
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** A plain view in the banner's place. */
public class Banner extends View {
    public Banner(Activity activity) {
        super(activity);
    }

    public Banner(Context context) {
        super(context);
    }

    /**
     * Ignores tag; StartApp uses it.
     */
    public void setAdTag(String adTag) {
    }
}

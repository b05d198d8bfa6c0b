package com.talbenia.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small static helpers shared by the screens.
 */
public class Helper {

    /**
     * True for null or an empty string.
     */
    public static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Gives the view a newly generated id, so layout rules can point at it.
     */
    public static void assignId(View view) {
        // Generated ids do not clash with resource ids, so RelativeLayout rules that name this id
        // resolve to this view.
        view.setId(View.generateViewId());
    }

    /**
     * Converts dp to whole pixels for the display's density.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 is 15 px, and 3 dp at 1.5 is 4.5,
        // giving 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Drawable getApplicationIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's version name, or null when the package manager does not know the app.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception becomes null, so callers must handle null.
            return null;
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        // Focus first: the soft keyboard attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With SHOW_IMPLICIT, the system may decline to show the keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

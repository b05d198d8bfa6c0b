/*
 * Reads a view's styled attributes from two TypedArrays and offers static helpers that resolve
 * colours and drawables from a Context's current theme. The constructor reads the requested
 * attributes from the XML attrs or the default style. It then looks up a style reference at index
 * primaryTheme and, when one is set, reads the same attributes a second time from that style. Each
 * instance getter takes a value from primaryAttributes when it holds one and otherwise from the
 * second array. Both arrays stay open until recycle() is called, and no getter may be used after
 * that.
 */
package com.talbenia.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class Theme {
    /**
     * Attributes from attrs and defTheme, with the style reference at index primaryTheme among
     * them.
     */
    private final TypedArray primaryAttributes;
    /**
     * Either a second array read from the style named at primaryTheme, or the very same object as
     * primaryAttributes when that index holds no reference; getters and recycle() tell the two
     * cases apart with equals().
     */
    private final TypedArray fallbackAttributes;
    private final Context context;

    public Theme(Context context, AttributeSet attrs, int defTheme, int[] attributes, int primaryTheme) {
        this.context = context;
        // Values set in attrs win over defTheme; callers should check available() first.
        TypedArray attribs = attrs != null ?
                context.obtainStyledAttributes(attrs, attributes, 0, defTheme) :
                context.obtainStyledAttributes(defTheme, attributes);
        // Zero means no style reference was given; the same indexes of the same attributes array
        // serve both lookups, so every index is valid in both arrays.
        int theme = attribs.getResourceId(primaryTheme, 0);
        primaryAttributes = attribs;
        fallbackAttributes = theme != 0 ? context.obtainStyledAttributes(theme, attributes) : attribs;
    }


    /**
     * False only when there is neither an XML attribute set nor a default style, the case in which
     * the constructor would have nothing to read.
     */
    public static boolean available(AttributeSet attrs, int defTheme) {
        return attrs != null || defTheme != 0;
    }

    /**
     * resolveRefs is true, so references are followed to the final value; the boolean telling
     * whether the attribute was found is dropped, and an unknown attribute leaves the new
     * TypedValue as it was created.
     */
    public static TypedValue getAttribute(Context context, int attr) {
        TypedValue typedAttr = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedAttr, true);
        return typedAttr;
    }

    /**
     * Passes resourceId rather than data, so the attribute must resolve to a drawable resource
     * reference.
     */
    public static Drawable getDrawable(Context context, int attr) {
        return ContextCompat.getDrawable(context, getAttribute(context, attr).resourceId);
    }

    /**
     * data holds the packed ARGB colour when the attribute resolves to a colour value.
     */
    public static int getColorPrimary(Context context) {
        return getAttribute(context, R.attr.colorPrimary).data;
    }

    public static int getColorPrimaryDark(Context context) {
        return getAttribute(context, R.attr.colorPrimaryDark).data;
    }

    public static int getColorAccent(Context context) {
        return getAttribute(context, R.attr.colorAccent).data;
    }

    /**
     * A throwaway TextView picks up the default text colour from the context's theme, so no
     * attribute has to be read by hand.
     */
    public static int getColorText(Context context) {
        return new TextView(context).getCurrentTextColor();
    }

    /**
     * White for a light background and black for a dark one, the same colour as a light or dark
     * theme's base.
     */
    public static int getColorTheme(Context context) {
        return isLightTheme(context) ? Color.WHITE : Color.BLACK;
    }

    public static boolean isLightTheme(Context context) {
        int background = getAttribute(context, android.R.attr.colorBackground).data;
        // Perceived luminance weights the channels 0.299, 0.587 and 0.114; for example a white
        // background gives 255/255 = 1 and darkness 0 (light), and mid-grey 128 gives darkness
        // about 0.498, still light.
        double darkness = 1 - (0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background)) / 255;
        return darkness < 0.5;
    }

    /**
     * Matches each space-separated word of search case-insensitively and tints every occurrence in
     * the accent colour; null or empty input is returned unchanged and no span is made.
     */
    public static CharSequence colorTextSearch(Context context, String text, String search) {
        if (text == null || text.equals("") || search == null || search.equals(""))
            return text;
        Spannable wordText = new SpannableString(text);
        String textLow = text.toLowerCase();
        // Both sides are lower-cased so that the indexes found in textLow are used as they stand
        // on the original text.
        String[] searchWords = search.toLowerCase().split(" ");
        for (String currentWord : searchWords) {
            // An empty word, from a leading or doubled space, would match everywhere; it is skipped.
            int start = currentWord.isEmpty() ? -1 : textLow.indexOf(currentWord);
            while (start >= 0) {
                int end = start + currentWord.length();
                // Each match gets its own span object, since a span instance can sit in only one
                // range of a Spannable; the accent colour is resolved again for every match.
                wordText.setSpan(new ForegroundColorSpan(getColorAccent(context)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes at the end of the match, so the occurrences of one word never
                // overlap: in "banana" the word "an" is tinted at 1–3 and 3–5, while the spans of
                // two different words may overlap.
                start = textLow.indexOf(currentWord, end);
            }
        }
        return wordText;
    }


    /**
     * Resolves an array resource id through getResourceId, using defaultId when neither array sets
     * index id, and loads that array from the context's resources.
     */
    public TypedArray obtainTypedArray(int id, int defaultId) {
        return context.getResources().obtainTypedArray(getResourceId(id, defaultId));
    }

    /**
     * Every getter below follows this rule: the primary array wins when it holds the index, and it
     * is also used when there is no separate fallback, so a missing value then yields the primary
     * array's default or null.
     */
    public CharSequence getText(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getText(i);
        return fallbackAttributes.getText(i);
    }

    @Nullable
    public String getString(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getString(i);
        return fallbackAttributes.getString(i);
    }

    /**
     * Substitutes the given fallback only when both arrays lack a string at index i.
     */
    @Nullable
    public String getString(@StyleableRes int i, String fallback) {
        String primary = getString(i);
        if (primary != null)
            return primary;
        return fallback;
    }

    public String getNonResourceString(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getNonResourceString(i);
        return fallbackAttributes.getNonResourceString(i);
    }

    /**
     * defValue is passed to whichever array answers, so it comes back when neither holds the
     * index.
     */
    public boolean getBoolean(@StyleableRes int i, boolean defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getBoolean(i, defValue);
        return fallbackAttributes.getBoolean(i, defValue);
    }

    public int getInt(@StyleableRes int i, int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getInt(i, defValue);
        return fallbackAttributes.getInt(i, defValue);
    }

    public float getFloat(@StyleableRes int i, float defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getFloat(i, defValue);
        return fallbackAttributes.getFloat(i, defValue);
    }

    /**
     * A colour given as a reference is resolved by TypedArray itself; defValue is returned when
     * neither array holds it.
     */
    public int getColor(@StyleableRes int i, @ColorInt int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getColor(i, defValue);
        return fallbackAttributes.getColor(i, defValue);
    }

    @Nullable
    public ColorStateList getColorStateList(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getColorStateList(i);
        return fallbackAttributes.getColorStateList(i);
    }

    public int getInteger(@StyleableRes int i, int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getInteger(i, defValue);
        return fallbackAttributes.getInteger(i, defValue);
    }

    /**
     * Returns a float already scaled to pixels for the current display metrics.
     */
    public float getDimension(@StyleableRes int i, @SuppressLint("SupportAnnotationUsage") @Px float defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getDimension(i, defValue);
        return fallbackAttributes.getDimension(i, defValue);
    }

    public int getDimensionPixelOffset(@StyleableRes int i, @Px int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getDimensionPixelOffset(i, defValue);
        return fallbackAttributes.getDimensionPixelOffset(i, defValue);
    }

    public int getDimensionPixelSize(@StyleableRes int i, @Px int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getDimensionPixelSize(i, defValue);
        return fallbackAttributes.getDimensionPixelSize(i, defValue);
    }

    /**
     * TypedArray's name variant throws when the chosen array lacks the attribute, and name appears
     * in that message.
     */
    public int getLayoutDimension(@StyleableRes int i, String name) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getLayoutDimension(i, name);
        return fallbackAttributes.getLayoutDimension(i, name);
    }

    /**
     * Also returns the layout constants for match_parent and wrap_content, which are negative, not
     * only pixel sizes.
     */
    public int getLayoutDimension(@StyleableRes int i, @Px int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getLayoutDimension(i, defValue);
        return fallbackAttributes.getLayoutDimension(i, defValue);
    }

    /**
     * base scales plain fractions and pbase scales parent fractions (values with a "%p" suffix).
     */
    public float getFraction(@StyleableRes int i, int base, int pbase, float defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getFraction(i, base, pbase, defValue);
        return fallbackAttributes.getFraction(i, base, pbase, defValue);
    }

    /**
     * Returns defValue when neither array holds a resource reference at index i.
     */
    public int getResourceId(@StyleableRes int i, int defValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getResourceId(i, defValue);
        return fallbackAttributes.getResourceId(i, defValue);
    }

    @Nullable
    public Drawable getDrawable(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getDrawable(i);
        return fallbackAttributes.getDrawable(i);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Typeface getFont(int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getFont(i);
        return fallbackAttributes.getFont(i);
    }

    public CharSequence[] getTextArray(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getTextArray(i);
        return fallbackAttributes.getTextArray(i);
    }

    /**
     * Fills typedValue from the chosen array and reports whether that array had data there.
     */
    public boolean getValue(@StyleableRes int i, TypedValue typedValue) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getValue(i, typedValue);
        return fallbackAttributes.getValue(i, typedValue);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getType(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.getType(i);
        return fallbackAttributes.getType(i);
    }

    /**
     * True when either array holds the index: the primary is checked first, then, if it differs,
     * the fallback.
     */
    public boolean hasValue(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.hasValue(i);
        return fallbackAttributes.hasValue(i);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public boolean hasValueOrEmpty(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.hasValueOrEmpty(i);
        return fallbackAttributes.hasValueOrEmpty(i);
    }

    /**
     * Gives back the chosen array's own TypedValue, not a copy owned by the caller.
     */
    public TypedValue peekValue(@StyleableRes int i) {
        if (primaryAttributes.hasValue(i) || primaryAttributes.equals(fallbackAttributes))
            return primaryAttributes.peekValue(i);
        return fallbackAttributes.peekValue(i);
    }

    /**
     * Must be the last call on this object.
     */
    public void recycle() {
        // When both fields refer to one array, recycling it twice would fail, so it is recycled
        // once, through fallbackAttributes.
        if (!primaryAttributes.equals(fallbackAttributes))
            primaryAttributes.recycle();
        fallbackAttributes.recycle();
    }
}

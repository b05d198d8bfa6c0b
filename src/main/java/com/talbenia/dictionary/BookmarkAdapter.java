/*
 * Turns the bookmark rows from DictionaryDatabase.getBookmarks into list items, each built in code
 * as a text column beside an end-aligned pair of icons. newView builds the views once and stores a
 * BookmarkHolder in the row's tag, and bindView then only fills that holder from the cursor,
 * coloring matches of the current filter. changeFilter must run first: it supplies both the cursor
 * and the filter that every later bindView reads.
 */
package com.talbenia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

/**
 * Class representing {@link Cursor} rows returned by {@link DictionaryDatabase#getBookmarks(int, int)} for
 * {@link android.widget.ListView}.
 */
public class BookmarkAdapter extends CursorAdapter {
    /**
     * Search text with the LIKE wildcards already replaced by spaces; written only by changeFilter
     * and read on each bind.
     */
    private String filter;

    /**
     * Constructor of {@link BookmarkAdapter}.
     *
     * @param context Context of the application.
     */
    public BookmarkAdapter(Context context) {
        // There is no cursor until changeFilter, and flags 0 register no content observer, so
        // bookmark changes appear only after a new cursor is passed in.
        super(context, null, 0);
    }

    /**
     * setPaddingRelative and the START rules below need API 17.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(context);
        LinearLayout indicator = new LinearLayout(context);
        // The text column's START_OF and LEFT_OF rules anchor to the indicator through getId(), so
        // it needs an id before those rules are added.
        Helper.assignId(indicator);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both the relative END rule and the absolute RIGHT rule are set, so the placement holds
        // under either rule set.
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(indicator, indicatorParams);
        ImageView bookmarkIcon = new ImageView(context);
        indicator.addView(bookmarkIcon);
        ImageView detailIcon = new ImageView(context);
        indicator.addView(detailIcon);
        LinearLayout subLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        subParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        subParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The column is MATCH_PARENT but stops at the indicator, so long text is ellipsized
        // instead of drawn under the icons.
        subParams.addRule(RelativeLayout.START_OF, indicator.getId());
        subParams.addRule(RelativeLayout.LEFT_OF, indicator.getId());
        subParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(subLayout, subParams);
        TextView titleView = new TextView(context);
        subLayout.addView(titleView);
        TextView subtitleView = new TextView(context);
        subLayout.addView(subtitleView);
        int padding = Helper.dpToPx(context, 8);
        int paddingHorizontal = Helper.dpToPx(context, 16);
        // Start padding is 16dp and the other sides 8dp; at density 2.0 that is 32px and 16px.
        layout.setPaddingRelative(paddingHorizontal, padding, padding, padding);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        bookmarkIcon.setImageResource(R.drawable.dictionary_bookmark);
        bookmarkIcon.setColorFilter(Theme.getColorAccent(context));
        detailIcon.setImageResource(R.drawable.dictionary_detail);
        detailIcon.setColorFilter(Theme.getColorText(context));
        // The detail arrow is mirrored in right-to-left layouts.
        DrawableCompat.setAutoMirrored(detailIcon.getDrawable(), true);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        titleView.setTextSize(16f);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(14f);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // bindView casts this tag back, so only views made here may be bound.
        layout.setTag(new BookmarkHolder(titleView, subtitleView, bookmarkIcon));
        return layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BookmarkHolder holder = (BookmarkHolder) view.getTag();
        // Indexes 1, 2 and 3 follow the getBookmarks projection _id, term, definition, bookmark.
        holder.setTitle(cursor.getString(1), filter);
        holder.setSubtitle(cursor.getString(2), filter);
        holder.setIconVisible(cursor.getInt(3));
    }

    /**
     * Changes the present {@link Cursor} to display.
     *
     * @param bookmarks {@link Cursor} to be presented.
     * @param search    Search text used to color words in the rows.
     */
    public void changeFilter(Cursor bookmarks, String search) {
        // For example "ab%c_d" becomes "ab c d", the space-separated form that search turns into %
        // wildcards.
        if (search != null)
            search = search.replace('%', ' ').replace('_', ' ');
        filter = search;
        // The filter is stored before the cursor swap, so the rows rebound by the swap already use
        // it.
        super.changeCursor(bookmarks);
    }

    private static class BookmarkHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;

        BookmarkHolder(TextView title, TextView subtitle, ImageView icon) {
            titleView = title;
            subtitleView = subtitle;
            iconView = icon;
        }

        void setTitle(String title, String search) {
            titleView.setText(Theme.colorTextSearch(titleView.getContext(), title, search));
        }

        void setSubtitle(String subtitle, String search) {
            subtitleView.setText(Theme.colorTextSearch(subtitleView.getContext(), subtitle, search));
        }

        void setIconVisible(int visible) {
            // Only the value 1 shows the icon; any other value makes it GONE, which frees its
            // space.
            iconView.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
        }
    }
}

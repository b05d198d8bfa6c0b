package com.talbenia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbenia.lib.Helper;
import com.talbenia.lib.Theme;

/**
 * A simple adapter to present {@link Cursor} rows returned by {@link DictionaryDatabase#search(String, int[], int, int)}
 * or {@link DictionaryDatabase#getEntryDetails(long)} in a {@link android.widget.ListView}.
 */
public class SearchResultAdapter extends CursorAdapter {
    private String filter;

    /**
     * Constructor for rows returned by {@link DictionaryDatabase#search(String, int[], int, int)}.
     *
     * @param context Context of the application.
     * @param cursor  {@link Cursor} to be presented.
     */
    public SearchResultAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    /**
     * Constructor for rows returned by {@link DictionaryDatabase#getEntryDetails(long)}.
     *
     * @param context   Context of the application.
     * @param cursor    {@link Cursor} to be presented.
     * @param dullColor Search text used to color words in the result.
     */
    public SearchResultAdapter(Context context, Cursor cursor, String dullColor) {
        super(context, cursor, 0);
        setFilter(dullColor);
    }

    /**
     * Sets the search text used to color words in the result.
     *
     * @param dullColor Search text used to color words in the result.
     */
    public void setFilter(String dullColor) {
        // Strips the wildcards search() understands so only words are highlighted.
        if (dullColor != null)
            dullColor = dullColor.replace('%', ' ').replace('_', ' ');
        filter = dullColor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        TextView textView1 = new TextView(context);
        layout.addView(textView1);
        TextView textView2 = new TextView(context);
        layout.addView(textView2);
        int padding = Helper.dpToPx(context, 8);
        int paddingHorizontal = Helper.dpToPx(context, 16);
        layout.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView1.setTextSize(16f);
        textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);
        textView1.setTextIsSelectable(true);
        textView2.setTextSize(14f);
        textView2.setTextIsSelectable(true);
        // Links are added to each text that bindView sets later.
        textView2.setAutoLinkMask(Linkify.ALL);
        layout.setTag(new ResultHolder(textView1, textView2));
        return layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ResultHolder holder = (ResultHolder) view.getTag();
        // Columns 1 and 2 are title and body for both search rows and entry detail rows.
        holder.setTitle(cursor.getString(1));
        holder.setSubtitle(cursor.getString(2), filter);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row stays clickable regardless of content.
        return true;
    }

    private static class ResultHolder {
        private TextView titleView;
        private TextView subtitleView;

        ResultHolder(TextView title, TextView subtitle) {
            titleView = title;
            subtitleView = subtitle;
        }

        void setTitle(String title) {
            titleView.setText(title);
        }

        void setSubtitle(String subtitle, String search) {
            subtitleView.setText(Theme.colorTextSearch(subtitleView.getContext(), subtitle, search));
        }
    }
}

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
     * @param search    Search text used to color words in the result.
     */
    public SearchResultAdapter(Context context, Cursor cursor, String search) {
        super(context, cursor, 0);
        setFilter(search);
    }

    /**
     * Sets the search text used to color words in the result.
     *
     * @param search Search text used to color words in the result.
     */
    public void setFilter(String search) {
        // Strips the wildcards search() understands so only words are highlighted.
        if (search != null)
            search = search.replace('%', ' ').replace('_', ' ');
        filter = search;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        TextView titleView = new TextView(context);
        layout.addView(titleView);
        TextView subtitleView = new TextView(context);
        layout.addView(subtitleView);
        int padding = Helper.dpToPx(context, 8);
        int paddingHorizontal = Helper.dpToPx(context, 16);
        layout.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView.setTextSize(16f);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextIsSelectable(true);
        subtitleView.setTextSize(14f);
        subtitleView.setTextIsSelectable(true);
        // Links are added to each text that bindView sets later.
        subtitleView.setAutoLinkMask(Linkify.ALL);
        layout.setTag(new ResultHolder(titleView, subtitleView));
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

/*
 * Shows the full record of one dictionary entry as a list and offers bookmark and copy actions on
 * it. TalbeniaData opens the database from an XML csv attribute, a CSV source or the extras that
 * Dictionary puts into its detail Intent. setId then loads that entry's detail cursor into the
 * SearchResultAdapter that populate attaches to the list. The database must be set before setId,
 * which only records the id while no database is open. Until a cursor exists, the title, subtitle,
 * bookmark and copy methods return null or false, or do nothing.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.talbenia.dictionary.DictionaryDatabase;
import com.talbenia.dictionary.EntryDetailDialog;
import com.talbenia.dictionary.SearchResultAdapter;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

import java.io.File;

public class DictionaryDetail extends LayoutAd {
    private TalbeniaView views;
    private TalbeniaData data;

    public DictionaryDetail(Context context) {
        super(context);
    }

    public DictionaryDetail(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DictionaryDetail(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
        this.views = new TalbeniaView(this);
        this.data = new TalbeniaData(this, attrs, defStyleAttr);
    }

    public TalbeniaView view() {
        return views;
    }

    public TalbeniaData data() {
        return data;
    }

    @Override
    protected void populate() {
        super.setHost(new char[]{}, 3);
        super.populate();
        getFrame().addView(this.views.listView);
        // The adapter can be attached before any data exists, because setId later swaps a cursor
        // in through changeCursor.
        this.views.listView.setAdapter(this.data.adapter);
    }

    @Override
    public boolean onBackPressed() {
        this.getAd().showInterEvery();
        return super.onBackPressed();
    }


    public static class TalbeniaView {
        private ListView listView;

        private TalbeniaView(DictionaryDetail detail) {
            this.listView = new ListView(detail.getContext());
        }
    }

    public static class TalbeniaData {
        // NORMAL
        private Context context;
        private DictionaryDetail dictionary;

        // CURSOR
        private DictionaryDatabase database;
        private Cursor cursor;
        private int titleColumn;
        private int subtitleColumn;
        private long id;

        // ADAPTER
        private final CursorAdapter adapter;

        /**
         * Column defaults 1 and 2 match Dictionary's. A csv attribute opens the bundled database
         * at once through setCsvResource.
         */
        private TalbeniaData(DictionaryDetail dictionary, AttributeSet attrs, int defStyleAttr) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();

            this.titleColumn = 1;
            this.subtitleColumn = 2;

            if (Theme.available(attrs, defStyleAttr)) {
                Theme theme = new Theme(this.context, attrs, defStyleAttr, R.styleable.Dictionary, R.styleable.Dictionary_dictionary);

                this.setTitleColumn(theme.getInt(R.styleable.Dictionary_titleColumn, this.titleColumn));
                this.setSubtitleColumn(theme.getInt(R.styleable.Dictionary_subtitleColumn, this.subtitleColumn));

                if (theme.hasValue(R.styleable.Dictionary_csv))
                    this.setCsvResource(theme.getResourceId(R.styleable.Dictionary_csv, 0));

                theme.recycle();
            }
            // The adapter is built last, from this.cursor, which nothing here has assigned yet, so
            // it starts without an entry; setId supplies one later.
            this.adapter = new SearchResultAdapter(this.context, this.cursor);
        }

        private void setDatabase(DictionaryDatabase database) {
            this.database = database;
        }

        public void setIntent(Intent intent) {
            // Reads the extras that Dictionary's item click writes. The database is opened first
            // because setId needs it to fetch the entry, and the search filter goes to the adapter
            // last.
            this.setDatabase(DictionaryDatabase.openExisting(this.context, intent.getStringExtra("db_name")));
            this.setTitleColumn(intent.getIntExtra("title", this.titleColumn));
            this.setSubtitleColumn(intent.getIntExtra("subtitle", this.subtitleColumn));
            this.setId(intent.getLongExtra("", 0L));
            this.setSearch(intent.getStringExtra("search"));
        }

        public void setCsvFile(File file) {
            this.setDatabase(DictionaryDatabase.openFile(this.context, file));
        }

        public void setCsvResource(int resource) {
            this.setDatabase(DictionaryDatabase.openRaw(this.context, resource));
        }

        public CursorAdapter getAdapter() {
            return adapter;
        }

        public void setTitleColumn(int titleColumn) {
            this.titleColumn = titleColumn;
        }

        public void setSubtitleColumn(int subtitleColumn) {
            this.subtitleColumn = subtitleColumn;
        }

        public void setId(long id) {
            this.id = id;
            // Without a database only the id is kept; the entry loads only if setId is called
            // again after a database is opened.
            if (this.database == null)
                return;
            this.cursor = this.database.getEntryDetails(id);
            this.adapter.changeCursor(this.cursor);
        }

        public void setSearch(String query) {
            ((SearchResultAdapter) this.adapter).setFilter(query);
        }

        public String getTitle() {
            if (this.cursor == null)
                return null;

            // The 1-based column number selects a row of the detail cursor, and the value is read
            // from column index 2 of that row: titleColumn 1 reads row 0.
            this.cursor.moveToPosition(titleColumn - 1);
            return this.cursor.getString(2);
        }

        public String getSubtitle() {
            if (this.cursor == null)
                return null;

            // Same lookup as getTitle, with the row chosen by subtitleColumn.
            this.cursor.moveToPosition(subtitleColumn - 1);
            return this.cursor.getString(2);
        }

        public void setBookmarked(boolean bookmarked) {
            // Each bookmark action needs both a database and a loaded entry. Without them the
            // setters do nothing and isBookmarked returns false.
            if (this.database == null || this.cursor == null)
                return;
            this.database.setBookmark(this.id, bookmarked);
        }

        public boolean isBookmarked() {
            return this.database != null && this.cursor != null && this.database.isBookmark(this.id);
        }

        public void switchBookmark() {
            if (this.database == null || this.cursor == null)
                return;
            this.database.toggleBookmark(this.id);
        }

        public void copy() {
            if (this.database == null || this.cursor == null)
                return;
            // The whole detail cursor is passed on, positioned wherever the last getTitle or
            // getSubtitle call left it.
            EntryDetailDialog.copyToClipboard(this.dictionary.getContext(), this.cursor);
        }
    }
}

/*
 * Builds a searchable dictionary screen: a search box with a voice/clear button and a thin
 * progress bar, above a list of entries from a database imported from a CSV file or raw resource.
 * init creates three helpers in a fixed order: TalbeniaView holds the widgets, DictionaryListener
 * receives every callback, and TalbeniaData reads the XML attributes and holds the adapter and
 * database. populate lays out the widgets, wires the listener and starts the import. Once the
 * listener's onLoaded has stored the database, each text change queries it and hands the cursor to
 * the BookmarkAdapter. An empty query lists bookmarks, other text searches the configured columns,
 * and tapping a result opens either a dialog or a separate activity.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.dictionary.BookmarkAdapter;
import com.talbenia.dictionary.DictionaryDatabase;
import com.talbenia.dictionary.EntryDetailDialog;
import com.talbenia.lib.GoogleSpeech;
import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

import java.io.File;

public class Dictionary extends LayoutAd {
    private TalbeniaView views;
    private TalbeniaData data;
    private DictionaryListener listener;

    public Dictionary(Context context) {
        super(context);
    }

    public Dictionary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Dictionary(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
        // Order matters here: TalbeniaData's constructor calls setHint, which dereferences
        // dictionary.views, so views must be assigned before data is built.
        this.views = new TalbeniaView(this);
        this.listener = new DictionaryListener(this);
        this.data = new TalbeniaData(this, attrs, defStyleAttr);
    }

    public TalbeniaView view() {
        return views;
    }

    public TalbeniaData data() {
        return data;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void populate() {
        super.setHost(new char[]{}, 3);
        super.populate();
        // The vertical LinearLayout stacks the search area over the list; its orientation is set
        // further down, after the children are added.
        LinearLayout linear = new LinearLayout(getContext());
        getFrame().addView(linear);
        int padding;
        {
            linear.addView(this.views.searchWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            {
                // padding is 10dp converted to pixels once and reused below for the search box
                // margins and for the voice, search field and error message paddings.
                padding = Helper.dpToPx(getContext(), 10);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(padding, padding, padding, padding);
                this.views.searchWrapper.addView(this.views.searchBox, params);
                // The voice button must get a view id before the next blocks, because the search
                // field is positioned LEFT_OF and START_OF that id.
                Helper.assignId(this.views.voice);
                {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Both the right and the end rule are added, so the button sits on the
                    // trailing edge in left-to-right and right-to-left layouts alike.
                    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params2.addRule(RelativeLayout.ALIGN_PARENT_END);

                    this.views.searchBox.addView(this.views.voice, params2);
                }
                {
                    // The field fills the remaining width up to the leading side of the voice
                    // button.
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.LEFT_OF, this.views.voice.getId());
                    params2.addRule(RelativeLayout.START_OF, this.views.voice.getId());

                    this.views.searchBox.addView(this.views.search, params2);
                }
                {
                    // The progress bar is a plain 2dp-high view pinned to the top of the search
                    // area; onProgress later sets its width as a share of the Dictionary's width.
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Helper.dpToPx(getContext(), 2));
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    this.views.searchWrapper.addView(this.views.progress, params2);
                }
            }
            // The list area takes the remaining height; the error message is centred over it and a
            // 1dp separator lies along its top edge.
            linear.addView(this.views.listWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            {
                this.views.listWrapper.addView(this.views.listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    this.views.listWrapper.addView(this.views.errorMessage, params2);
                }
                {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.dpToPx(getContext(), 1));
                    params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    this.views.listWrapper.addView(this.views.separator, params2);
                }
            }
        }

        linear.setOrientation(LinearLayout.VERTICAL);
        {
            // The search box gets the theme colour with 2dp rounded corners and a 2dp elevation.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(Helper.dpToPx(getContext(), 2));
            background.setColor(Theme.getColorTheme(getContext()));

            this.views.searchWrapper.setClipToPadding(false);
            ViewCompat.setBackground(this.views.searchBox, background);
            ViewCompat.setElevation(this.views.searchBox, Helper.dpToPx(getContext(), 2));
            this.views.searchBox.setGravity(Gravity.CENTER_VERTICAL);

            {
                this.views.voice.setPadding(padding, padding, padding, padding);
                // The microphone icon is the starting state; onTextChanged swaps it for the close
                // icon while the field holds text, and onClick reads the field to decide which
                // action a tap performs.
                this.views.voice.setBackgroundResource(Theme.getAttribute(getContext(), R.attr.selectableItemBackground).resourceId);
                this.views.voice.setImageResource(R.drawable.dictionary_voice);
                this.views.voice.setColorFilter(Theme.getColorText(getContext()));
                this.views.voice.setOnClickListener(this.listener);
            }

            {
                this.views.search.setLines(1);
                // The EditText's own background is removed, so the search box background shows
                // behind it; input is limited to a single line of plain text.
                ViewCompat.setBackground(this.views.search, null);
                this.views.search.setPadding(padding, padding, padding, padding);
                this.views.search.addTextChangedListener(this.listener);
                this.views.search.setMaxLines(1);
                this.views.search.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The progress bar stays hidden until onProgress first reports a value.
            this.views.progress.setVisibility(GONE);
            this.views.progress.setBackgroundColor(Theme.getColorAccent(getContext()));
        }

        {
            this.views.listWrapper.setGravity(Gravity.CENTER);
            this.views.listView.setAdapter(this.data.adapter);
            this.views.listView.setOnItemClickListener(this.listener);
            // The scroll listener only toggles the separator; see onScroll.
            this.views.listView.setOnScrollListener(this.listener);
        }

        {
            this.views.errorMessage.setPadding(padding, padding, padding, padding);
            this.views.errorMessage.setGravity(Gravity.CENTER);
            this.views.errorMessage.setVisibility(GONE);
        }

        {
            // The separator uses the theme's listDivider drawable and stays hidden until the list
            // leaves its top position.
            this.views.separator.setVisibility(GONE);
            ViewCompat.setBackground(this.views.separator, Theme.getDrawable(getContext(), android.R.attr.listDivider));
        }


        // The CSV settings are read here, so setCsvFile, setCsvResource and setSeparator take
        // effect only if called before populate. A file takes precedence over a resource. With
        // neither, no database is ever loaded and onTextChanged keeps returning early. Progress,
        // completion and failure come back through the listener's LoadListener methods.
        if (this.data.csvFile != null)
            DictionaryDatabase.importFile(getContext(), this.data.csvFile, this.data.separator, this.listener);
        else if (this.data.csvResource != 0) {
            DictionaryDatabase.importRaw(getContext(), this.data.csvResource, this.data.separator, this.listener);
        }
    }

    @Override
    protected void onWindowGainedFocus() {
        super.onWindowGainedFocus();
        // The query for the current text is run again on each regain of focus, so the list
        // reflects the database at that moment, including bookmarks changed while focus was
        // elsewhere.
        this.listener.refreshSuggestions();
    }


    /**
     * Holds every widget of the screen, each created up front with the Dictionary's context.
     * Dictionary reads the private fields directly, while outside code gets getters only.
     */
    public static class TalbeniaView {
        /**
         * langBookmark defaults to the dictionaryBookmark string and is handed to
         * EntryDetailDialog on item click; setLangBookmark replaces it.
         */
        private String langBookmark;

        private RelativeLayout searchWrapper;
        private RelativeLayout searchBox;
        private EditText search;
        private ImageButton voice;
        private View progress;
        private RelativeLayout listWrapper;
        private ListView listView;
        private TextView errorMessage;
        private View separator;
        private Context context;

        private TalbeniaView(Dictionary dictionary) {
            this.context = dictionary.getContext();

            this.searchWrapper = new RelativeLayout(this.context);
            this.searchBox = new RelativeLayout(this.context);
            this.search = new EditText(this.context);
            this.voice = new ImageButton(this.context);
            this.progress = new View(this.context);

            this.listWrapper = new RelativeLayout(this.context);
            this.listView = new ListView(this.context);
            this.errorMessage = new TextView(this.context);
            this.separator = new View(this.context);

            this.langBookmark = this.context.getString(R.string.dictionaryBookmark);
        }

        public RelativeLayout getSearchWrapper() {
            return searchWrapper;
        }

        public RelativeLayout getSearchBox() {
            return searchBox;
        }

        public EditText getSearch() {
            return search;
        }

        public ImageButton getVoice() {
            return voice;
        }

        public View getProgress() {
            return progress;
        }

        public RelativeLayout getListWrapper() {
            return listWrapper;
        }

        public ListView getListView() {
            return listView;
        }

        public TextView getErrorMessage() {
            return errorMessage;
        }

        public View getSeparator() {
            return separator;
        }

        public void setLangBookmark(String langBookmark) {
            this.langBookmark = langBookmark;
        }
    }

    /**
     * Holds configuration and data state: the CSV source and separator, which populate reads once
     * for the import; the database, which onLoaded sets; the column indices used in queries; and
     * the adapter. The defaults are a ',' separator, title column 1 and subtitle column 2.
     */
    public static class TalbeniaData {
        // NORMAL
        private Context context;
        private Dictionary dictionary;

        // CSV
        private File csvFile;
        private int csvResource;
        private char separator;

        // CURSOR
        private DictionaryDatabase database;
        /**
         * searchColumns stays null unless set through XML or setSearchColumns, and it is passed
         * as-is to database.search.
         */
        private int[] searchColumns;
        private int titleColumn;
        private int subtitleColumn;

        // ADAPTER
        private CursorAdapter adapter;
        private Class<?> detailClass;

        private TalbeniaData(Dictionary dictionary, AttributeSet attrs, int defStyleAttr) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();

            this.separator = ',';

            this.titleColumn = 1;
            this.subtitleColumn = 2;

            this.adapter = new BookmarkAdapter(this.context);

            // XML attributes apply only when Theme.available reports them. Each getter receives
            // the current field value as its fallback, so a missing attribute keeps the default.
            if (Theme.available(attrs, defStyleAttr)) {
                Theme theme = new Theme(this.context, attrs, defStyleAttr, R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
                this.setHint(theme.getString(R.styleable.Dictionary_hint, "Search here"));
                this.setTitleColumn(theme.getInt(R.styleable.Dictionary_titleColumn, this.titleColumn));
                this.setSubtitleColumn(theme.getInt(R.styleable.Dictionary_subtitleColumn, this.subtitleColumn));

                {
                    String value = theme.getString(R.styleable.Dictionary_searchColumns);
                    if (value != null) {
                        // columns are separated by a literal pipe
                        String[] numbers = value.split("\\|");
                        // For example "1| 3" yields {1, 3}; an entry that fails to parse is not
                        // dropped but stays 0 in the array.
                        int[] columns = new int[numbers.length];
                        for (int i = 0; i < columns.length; i++) {
                            try {
                                columns[i] = Integer.parseInt(numbers[i].trim());
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        this.setSearchColumns(columns);
                    }
                }

                {
                    // Only the first character of the attribute is used as the CSV separator; an
                    // empty or missing value keeps ','.
                    String value = theme.getString(R.styleable.Dictionary_separator, null);
                    if (value != null && value.length() > 0)
                        this.setSeparator(value.charAt(0));
                }

                // A missing csv attribute yields 0, which populate treats as no resource.
                this.setCsvResource(theme.getResourceId(R.styleable.Dictionary_csv, 0));

                // detailClass is loaded by its fully qualified name. If the class is not found,
                // the error is printed and detailClass stays null, so item clicks fall back to
                // EntryDetailDialog.
                if (theme.hasValue(R.styleable.Dictionary_detailClass)) {
                    try {
                        this.setDetailClass(Class.forName(theme.getString(R.styleable.Dictionary_detailClass)));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // The Theme is recycled only after all attribute reads are done.
                theme.recycle();
            }
        }

        public void setHint(String hint) {
            this.dictionary.views.search.setHint(hint);
        }

        public void setCsvFile(File file) {
            this.csvFile = file;
        }

        public void setCsvResource(int resource) {
            this.csvResource = resource;
        }

        public void setSeparator(char separator) {
            this.separator = separator;
        }

        public CursorAdapter getAdapter() {
            return adapter;
        }

        public void setSearchColumns(int[] searchColumns) {
            this.searchColumns = searchColumns;
        }

        public void setTitleColumn(int titleColumn) {
            this.titleColumn = titleColumn;
        }

        public void setSubtitleColumn(int subtitleColumn) {
            this.subtitleColumn = subtitleColumn;
        }

        public void setDetailClass(Class<?> detailClass) {
            this.detailClass = detailClass;
        }
    }

    /**
     * A single object acts as text watcher, click, scroll and item-click listener, import callback
     * and speech callback. It reaches into the Dictionary's private views and data directly.
     */
    private static class DictionaryListener implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DictionaryDatabase.LoadListener, GoogleSpeech.Callback {
        private Dictionary dictionary;
        private Context context;

        private DictionaryListener(Dictionary dictionary) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String search = s == null ? null : s.toString();
            // The voice button doubles as a clear button: it shows the close icon whenever the
            // field is non-empty.
            this.dictionary.views.voice.setImageResource(search == null || search.length() == 0 ? R.drawable.dictionary_voice : R.drawable.dictionary_close);

            TalbeniaData data = this.dictionary.data;

            // Until onLoaded has stored the database there is nothing to query, so only the icon
            // is updated.
            if (data.database == null)
                return;

            Cursor c;
            // Empty text lists the bookmarks; other text is searched in searchColumns. Either way
            // the adapter receives the cursor together with the raw text, which is null or empty
            // in the bookmark case.
            if (search == null || search.length() == 0)
                c = data.database.getBookmarks(data.titleColumn, data.subtitleColumn);
            else
                c = data.database.search(search, data.searchColumns, data.titleColumn, data.subtitleColumn);

            ((BookmarkAdapter) this.dictionary.data.adapter).changeFilter(c, search);
        }

        private void refreshSuggestions() {
            // Feeds the current text back through onTextChanged, which ignores start, before and
            // count, so zeros are enough.
            this.onTextChanged(this.dictionary.views.search.getText().toString(), 0, 0, 0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onLoaded(DictionaryDatabase database) {
            // The database has to be stored before refreshSuggestions, which returns early without
            // it. The first list is then the bookmarks, or results for any text typed during the
            // import.
            this.dictionary.data.database = database;
            this.refreshSuggestions();

            this.dictionary.views.progress.setVisibility(GONE);
            this.dictionary.getAd().showInterEvery();
        }

        @Override
        public void onProgress(int progress) {
            this.dictionary.views.progress.setVisibility(VISIBLE);
            // getWidth is 0 before layout, and then only the visibility changes. Multiplying
            // before dividing keeps integer precision: progress 40 on a 1080px view gives
            // 40*1080/100 = 432px, while 40/100 first would give 0.
            int width = dictionary.getWidth();
            if (width == 0) // not measured yet
                return;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.dictionary.views.progress.getLayoutParams();
            params.width = progress * width / 100;
            this.dictionary.views.progress.setLayoutParams(params);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // On failure the list and the progress bar are hidden and the error text takes their
            // place; a null exception message shows as "null" after "ERROR".
            this.dictionary.views.listView.setVisibility(GONE);
            this.dictionary.views.progress.setVisibility(GONE);
            this.dictionary.views.errorMessage.setVisibility(VISIBLE);
            this.dictionary.views.errorMessage.setText("ERROR\n" + e.getMessage());
        }

        //----------------
        // VOICE
        //----------------
        @Override
        public void onClick(View v) {
            EditText view = this.dictionary.views.search;

            // An empty field starts speech input, with onSuccess receiving the result. Otherwise
            // the tap clears the field, which fires onTextChanged, brings back the bookmark list
            // and restores the microphone icon.
            if (view.getText().length() == 0)
                GoogleSpeech.input(v.getContext(), this);
            else
                view.setText("");
        }

        @Override
        public void onSuccess(String results) {
            // Recognized text replaces the query, which triggers a search, and the cursor moves to
            // the end of the text. A null result skips setSelection.
            this.dictionary.views.search.setText(results);
            if (results != null)
                this.dictionary.views.search.setSelection(results.length());
        }

        //----------------
        // SEARCH RESULT
        //----------------
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TalbeniaData data = this.dictionary.data;
            // The current query travels with the tapped row's id to whichever detail view opens.
            String filter = this.dictionary.views.search.getText().toString();

            // Without a configured detailClass, the entry opens in an EntryDetailDialog whose list
            // uses the same divider as the result list. Otherwise an activity of that class is
            // started.
            if (data.detailClass == null)
                new EntryDetailDialog(this.context, data.database, id, data.titleColumn, filter, this.dictionary.views.langBookmark) {
                    @Override
                    public void onFinished() {
                        DictionaryListener.this.dictionary.getAd().showInterEvery();
                    }
                }.show().getListView().setDivider(this.dictionary.views.listView.getDivider());

            else {
                Intent intent = new Intent(this.context, data.detailClass);
                // These extra keys must match the ones DictionaryDetail.TalbeniaData.setIntent
                // reads. Only the database name is sent, and the receiver reopens the database by
                // that name.
                intent.putExtra("db_name", data.database.getName());
                intent.putExtra("title", data.titleColumn);
                intent.putExtra("subtitle", data.subtitleColumn);
                intent.putExtra("", id);
                intent.putExtra("search", filter);

                this.context.startActivity(intent);
            }
        }

        //----------------
        // SCROLL
        //----------------
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // The separator shows once the list has left its top: either the first visible item is
            // not item 0, or item 0 is partly scrolled off (top != 0). An empty list has no child
            // 0 and counts as top 0.
            View childAtTop = view.getChildAt(0);
            int topOfFirstItem = childAtTop == null ? 0 : childAtTop.getTop();
            boolean visibility = firstVisibleItem != 0 || topOfFirstItem != 0;
            this.dictionary.views.separator.setVisibility(visibility ? VISIBLE : GONE);
        }
    }
}

package com.talbenia.dictionary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

/**
 * A simple dialog to show definitions of term stored in {@link Cursor} using {@link SearchResultAdapter}.
 */
public abstract class EntryDetailDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    /**
     * Kept open for the dialog's life; copyToClipboard reads it again on the copy button.
     */
    private Cursor cursor;
    private DictionaryDatabase database;
    private long entryId;

    /**
     * Constructor of {@link EntryDetailDialog}.
     *
     * @param context      Application context.
     * @param database     Instance of database that contains the entry.
     * @param entryId      ID of the entry.
     * @param item         Position of {@link Cursor} row to show here.
     * @param search       Search text used to color words in the dialog.
     * @param addBookmark  Text of the button that toggles the bookmark.
     */
    protected EntryDetailDialog(@NonNull Context context, DictionaryDatabase database, long entryId, int item,
                                String search, String addBookmark) {
        super(context);
        this.database = database;
        this.entryId = entryId;
        // Positions in this cursor skip empty columns, so item must be counted against non-empty
        // columns only.
        cursor = database.getEntryDetails(entryId);
        // item is 1-based, so it is shifted down by one; the row reached supplies the title from
        // its data column.
        cursor.moveToPosition(item - 1);
        setTitle(cursor.getString(2));
        SearchResultAdapter adapter = new SearchResultAdapter(context, cursor, search);
        setAdapter(adapter, null);
        setPositiveButton(android.R.string.copy, this);
        setNeutralButton(addBookmark, this);
        setNegativeButton(android.R.string.cancel, null);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on any dismissal, including after either button.
        onFinished();
    }

    /**
     * Called when the dialog is dismissed.
     */
    public abstract void onFinished();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                copyToClipboard(getContext(), cursor);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Toggles rather than sets, so pressing it again in a later dialog undoes the
                // bookmark.
                database.toggleBookmark(entryId);
                break;
        }
    }

    /**
     * Copy entry in {@link Cursor} to system clipboard. The instance of {@link Cursor} can be obtained using
     * {@link DictionaryDatabase#getEntryDetails(long)}.
     *
     * @param context Context of the application.
     * @param cursor  {@link Cursor} to copy text from.
     */
    public static void copyToClipboard(Context context, Cursor cursor) {
        StringBuilder copied = new StringBuilder();
        // Every row of the cursor is copied, moving its position away from the one set in the
        // constructor.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String data = cursor.getString(2);
            // Each line is "column name: value", one per non-empty column.
            copied.append(cursor.getString(1)).append(": ").append(data).append("\n");
        }
        // The store page for this package is appended after a blank line.
        copied.append("\n").append("https://play.google.com/store/apps/details?id=").append(context.getPackageName());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), copied.toString()));
    }
}

package com.talbenia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.talbenia.lib.RawStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Class for extracting term and definition paired data from CSV, put in SQLite database, and search them.
 */
public class DictionaryDatabase {
    private final String name;
    private final SQLiteDatabase database;
    private List<String> columnNames;

    /**
     * Creates instance from SQLite database.
     *
     * @param name     The name of SQLite database file.
     * @param database Instance of SQLite database.
     */
    private DictionaryDatabase(String name, SQLiteDatabase database) {
        this.name = name;
        this.database = database;
    }

    /**
     * Opens the SQLite database previously extracted from the CSV in resource and returns its instance. If the CSV
     * has not been imported before, this returns {@code null}.
     *
     * @param context Context of the application.
     * @param raw     The identifier of CSV file in resource.
     * @return Instance of SQLite database representing extracted CSV including bookmark information. Use this instance
     * for data operations on the CSV (querying, bookmark management, etc.).
     */
    public static DictionaryDatabase openRaw(Context context, int raw) {
        return openImported(context, context.getResources().getResourceEntryName(raw), new RawStream(context, raw));
    }

    /**
     * Opens the SQLite database previously extracted from the CSV in file and returns its instance. If the CSV has
     * not been imported before, this returns {@code null}.
     *
     * @param context Context of the application.
     * @param csv     The CSV file to open.
     * @return Instance of SQLite database representing extracted CSV including bookmark information. Use this instance
     * for data operations on the CSV (querying, bookmark management, etc.).
     */
    public static DictionaryDatabase openFile(Context context, File csv) {
        String name = csv.getName();
        FileInputStream stream;
        try {
            stream = new FileInputStream(csv);
        } catch (FileNotFoundException e) {
            return null;
        }
        return openImported(context, name, stream);
    }

    /**
     * Only computes the file name that an import would have produced and opens it; nothing is
     * imported here, so a fresh source yields null.
     */
    private static DictionaryDatabase openImported(Context context, String name, InputStream stream) {
        int size = 0;
        try {
            size = stream.available();
            stream.close();
        } catch (IOException ignored) {
        }
        // The byte count from available() is part of the name, e.g. "words" with 5120 bytes gives
        // "words.5120.db", so a changed source size is treated as a new dictionary.
        name += "." + size + ".db";
        return openExisting(context, name);
    }

    /**
     * Opens previously extracted SQLite database without loading CSV. To load CSV, use
     * {@link #importFile(Context, File, char, LoadListener)} or {@link #importRaw(Context, int, char, LoadListener)}
     * instead.
     *
     * @param context Context of the application.
     * @param name    Name of SQLite database.
     * @return Instance of SQLite database representing extracted CSV including bookmark information. Use this instance
     * for data operations on the CSV (querying, bookmark management, etc.).
     */
    public static DictionaryDatabase openExisting(Context context, String name) {
        File database = context.getDatabasePath(name);
        try {
            // Checked before opening because openOrCreateDatabase would otherwise create an empty
            // file.
            if (!database.exists())
                throw new SQLiteException();
            return new DictionaryDatabase(name, SQLiteDatabase.openOrCreateDatabase(database, null));
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Load and parse the CSV in resource using asynchronous event-driven interface.
     *
     * @param context   Context of the application.
     * @param raw       The identifier of CSV file in resource.
     * @param separator The character used to separate values in each line.
     * @param listener  Listener that receives on-load events.
     */
    public static void importRaw(Context context, int raw, char separator, LoadListener listener) {
        importStream(context, context.getResources().getResourceEntryName(raw), new RawStream(context, raw), separator, listener);
    }

    /**
     * Load and parse the CSV in file using asynchronous event-driven interface.
     *
     * @param context   Context of the application.
     * @param csv       The CSV file to open.
     * @param separator The character used to separate values in each line.
     * @param listener  Listener that receives on-load events.
     */
    public static void importFile(Context context, File csv, char separator, LoadListener listener) {
        String name = csv.getName();
        FileInputStream file;
        try {
            file = new FileInputStream(csv);
        } catch (FileNotFoundException e) {
            listener.onError(e);
            return;
        }
        importStream(context, name, file, separator, listener);
    }

    /**
     * Only one import runs at a time; starting another cancels the previous task.
     */
    private static ImportTask currentImport;

    private static void importStream(Context context, String name, InputStream stream, char separator, LoadListener listener) {
        int size;
        try {
            // Must use the same size rule as openImported, or an imported database is never found
            // again by name.
            size = stream.available();
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        name += "." + size + ".db";
        File database = context.getDatabasePath(name);
        try {
            if (!database.exists())
                throw new SQLiteException();
            DictionaryDatabase instance = new DictionaryDatabase(name, SQLiteDatabase.openOrCreateDatabase(database, null));
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            // An existing database is reported synchronously on the caller's thread, with progress
            // jumping straight to 100.
            listener.onProgress(100);
            listener.onLoaded(instance);
        } catch (SQLiteException e) {
            if (currentImport != null) {
                currentImport.cancel(true);
                currentImport = null;
            }
            currentImport = new ImportTask(name, stream, separator, database, listener);
            currentImport.execute();
        }
    }

    /**
     * Return unique name of SQLite database file.
     *
     * @return Unique name of SQLite database file.
     */
    public String getName() {
        return name;
    }

    /**
     * Search for term and definitions those contain specified string.
     *
     * @param query           The string to search term and definitions for. The query can contain multiple separator
     *                        with whitespace characters, '_', or '%' in it.
     * @param searchedColumns Array of ordinary number of columns to search for. Ordinary number starts with 1 instead
     *                        of 0.
     * @param columnTerm      Ordinary number of column that contains term to search for.
     * @param columnDefinition Ordinary number of column that contains definition to search for.
     * @return {@link Cursor} instance of the result rows. It can be used with {@link SearchResultAdapter} to present
     * search result in {@link android.widget.ListView}.
     */
    public Cursor search(String query, int[] searchedColumns, int columnTerm, int columnDefinition) {

        if (query == null || query.length() == 0)
            return null;

        String term = "column_" + columnTerm;
        String definition = "column_" + columnDefinition;
        String[] returning = new String[]{"_id", term, definition, "bookmark"};

        boolean wholeColumns = false;
        if (searchedColumns == null) {
            wholeColumns = true;
            // An all-zero array is only a placeholder for the length; the names are built from the
            // loop index below.
            searchedColumns = new int[getColumnCount()];
        }

        String[] args = new String[searchedColumns.length];
        StringBuilder predicate = new StringBuilder();
        // Rows with an empty term or definition are never returned.
        predicate.append("column_").append(columnTerm).append(" <> '' AND ");
        predicate.append("column_").append(columnDefinition).append(" <> '' AND (");
        // Spaces become wildcards, so "big cat" matches "%big%cat%"; '%' and '_' typed by the user
        // stay LIKE wildcards.
        String convertedQuery = "%" + query.replace(' ', '%') + "%";

        for (int i = 0; i < searchedColumns.length; i++) {
            String column = "column_" + searchedColumns[i];
            if (wholeColumns)
                column = "column_" + (i + 1);
            predicate.append("[").append(column).append("] LIKE ? OR ");
            args[i] = convertedQuery;
        }

        // Removes the trailing " OR " (4 characters) left by the loop.
        predicate.delete(predicate.length() - 4, predicate.length());
        predicate.append(")");

        // Sorted by the term column and capped at 100 rows.
        return database.query("data", returning, predicate.toString(), args, null, null, term, "100");
    }

    /**
     * Toggles whether entry is stored as bookmark or not.
     *
     * @param entryId Entry ID to toggle bookmark of.
     */
    public void toggleBookmark(long entryId) {
        database.execSQL("UPDATE [data] " +
                "SET [bookmark] = CASE WHEN [bookmark] = 1 THEN 0 ELSE 1 END WHERE [_id] = " + entryId);
    }

    /**
     * Sets bookmark of the entry.
     *
     * @param entryId  Entry ID to set bookmark of.
     * @param bookmark {@code true} if the entry is stored as bookmark, {@code false} to unset.
     */
    public void setBookmark(long entryId, boolean bookmark) {
        database.execSQL("UPDATE [data] SET [bookmark] = " + (bookmark ? 1 : 0)
                + " WHERE [" + BaseColumns._ID + "] = " + entryId);
    }

    /**
     * Returns whether entry is stored as bookmark.
     *
     * @param entryId Entry ID to check bookmark of.
     * @return {@code true} if the entry is stored as bookmark, {@code false} otherwise.
     */
    public boolean isBookmark(long entryId) {
        Cursor result = database.query("data", new String[]{"bookmark"}, "_id = " + entryId, null,
                null, null, null);
        // Assumes the entry exists; with no row, getInt fails.
        result.moveToFirst();
        boolean isBookmark = result.getInt(0) == 1;
        result.close();
        return isBookmark;
    }

    /**
     * Returns all bookmarked entries as {@link Cursor}.
     *
     * @param columnTerm Ordinary number of column that contains term of entries to return.
     * @param columnDefinition Ordinary number of column that contains definition of entries to return.
     * @return {@link Cursor} instance of the result rows. It can be used with {@link BookmarkAdapter} to present
     * bookmark list in {@link android.widget.ListView}.
     */
    public Cursor getBookmarks(int columnTerm, int columnDefinition) {
        String term = "column_" + columnTerm;
        String definition = "column_" + columnDefinition;
        String[] returning = new String[]{"_id", term, definition, "bookmark"};
        return database.query("data", returning, "bookmark = 1", null, null, null, term);
    }

    /**
     * Returns all columns of entry as {@link Cursor}. The returned {@link Cursor} contains only columns those
     * contain any text.
     *
     * @param entryId ID of the entry to get details of.
     * @return {@link Cursor} instance of the result rows. It can be used with {@link SearchResultAdapter} to present
     * entry detail in {@link android.widget.ListView}.
     */
    public Cursor getEntryDetails(long entryId) {
        Cursor columns = database.query("column", null, null, null, null, null, null);
        Cursor data = database.query("data", null, "_id = " + entryId, null, null, null, null);
        data.moveToFirst();
        MatrixCursor details = new MatrixCursor(new String[]{"_id", "column", "data"});
        // Relies on rows of the column table following the order of column_1, column_2, ... in
        // data, as written by the import.
        for (int i = 0; i < columns.getCount(); i++) {
            columns.moveToPosition(i);
            // Data column i+1 because index 0 is _id; the bookmark column after the last data
            // column is never reached.
            String detail = data.getString(i + 1); // First column is index
            if (detail == null || detail.trim().length() <= 0)
                continue;
            details.addRow(new Object[]{columns.getInt(0), columns.getString(1), detail});
        }
        columns.close();
        data.close();
        return details;
    }

    /**
     * Get number of columns in the CSV data, excluding index and bookmark column.
     *
     * @return Number of columns in the CSV data, excluding index and bookmark column.
     */
    public int getColumnCount() {
        return getColumnNames().size();
    }

    /**
     * Get names of columns in the CSV data. The index of list starts with 0, not 1 like {@code columnTerm} or
     * {@code columnDefinition} in other APIs.
     *
     * @return List of column names in the CSV data.
     */
    public List<String> getColumnNames() {
        // Cached after the first query, since column names do not change after import.
        if (columnNames != null)
            return columnNames;
        Cursor columns = database.query("column", new String[]{"column"}, null, null, null, null, null);
        columnNames = new ArrayList<>();
        for (columns.moveToFirst(); !columns.isAfterLast(); columns.moveToNext()) {
            columnNames.add(columns.getString(0));
        }
        columns.close();
        return columnNames;
    }

    /**
     * Interface definition to receive progress and result of data import.
     */
    public interface LoadListener {
        /**
         * Called when the import of CSV is completed. At this moment, the progress is 100%. If the import has failed,
         * {@link #onError(Exception)} will be called instead.
         *
         * @param instance Instance of loaded SQLite database.
         */
        void onLoaded(DictionaryDatabase instance);

        /**
         * Called when the import of CSV is progressing.
         *
         * @param percent The percentage of processed data, between 0 and 100.
         */
        void onProgress(int percent);

        /**
         * Called when the import of CSV is failed to load. No progress callback is invoked after this.
         */
        void onError(Exception e);
    }

    private static class ImportTask extends AsyncTask<Void, Object, DictionaryDatabase> {
        private final String name;
        private final InputStream input;
        private final char separator;
        private final File dbFile;
        private final LoadListener listener;
        private int lastProgress;

        private ImportTask(String name, InputStream input, char separator, File dbFile,
                           LoadListener listener) {
            this.name = name;
            this.input = input;
            this.separator = separator;
            this.dbFile = dbFile;
            this.listener = listener;
        }

        /**
         * Progress is bytes consumed over the starting byte count, e.g. 300 left of 1200 gives 75;
         * repeats are not published. A total of 0 divides by zero.
         */
        private void updateProgress(int remaining, int total) {
            int progress = (int) (100L * (total - remaining) / total);
            if (progress == lastProgress)
                return;
            lastProgress = progress;
            publishProgress(lastProgress);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Errors go through the progress channel so onError runs on the main thread.
            if (values[0] instanceof Exception)
                listener.onError((Exception) values[0]);
            else
                listener.onProgress((int) values[0]);
        }

        @Override
        protected DictionaryDatabase doInBackground(Void... params) {
            try {
                if (input instanceof RawStream)
                    ((RawStream) input).initialize();

                int total = input.available();

                // Read CSV file
                CsvParser reader = new CsvParser(new InputStreamReader(input), separator);
                // The first record is the header; its values become the column names.
                String[] row = reader.readNext();

                // Create SQLite database
                dbFile.getParentFile().mkdirs();
                // Any leftover file under this name is removed so the import starts from an empty
                // database.
                dbFile.delete();
                dbFile.createNewFile();
                DictionaryDatabase database = new DictionaryDatabase(name, SQLiteDatabase.openOrCreateDatabase(dbFile, null));
                try {
                    database.database.beginTransaction();
                    // Statement text kept as is; column IDs read back come from this table's first
                    // column.
                    database.database.execSQL("CREATE TABLE IF NOT EXISTS [column] ([_id)] INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT, [column] TEXT)"); // Prepare column names (term and definitions)
                    StringBuilder createData = new StringBuilder();
                    createData.append("CREATE TABLE IF NOT EXISTS [data] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, ");
                    StringBuilder insertData = new StringBuilder();
                    insertData.append("INSERT INTO [data] (");
                    StringBuilder pattern = new StringBuilder();
                    pattern.append("VALUES (");

                    // Add columns
                    for (int i = 0; i < row.length; i++) {
                        // A cancel mid-header leaves fewer data columns than header values.
                        if (isCancelled())
                            break;
                        String column = row[i];
                        database.database.execSQL("INSERT INTO [column] ([column]) VALUES (?)", new Object[]{column});

                        createData.append("[column_").append(i + 1).append("] TEXT, ");
                        insertData.append("[column_").append(i + 1).append("], ");
                        pattern.append("?, ");

                        updateProgress(input.available(), total);
                    }

                    // Create data table
                    createData.append("[bookmark] INT)");
                    database.database.execSQL(createData.toString());

                    // Prepare filling statement
                    insertData.delete(insertData.length() - 2, insertData.length());
                    pattern.delete(pattern.length() - 2, pattern.length());
                    insertData.append(") ").append(pattern).append(")");
                    String insertionString = insertData.toString();

                    // Insert CSV data
                    while (!isCancelled()) {
                        row = reader.readNext();
                        if (row == null)
                            break;
                        // A row with a different count of values than the header fails this insert
                        // and aborts the whole import.
                        database.database.execSQL(insertionString, row);

                        updateProgress(input.available(), total);
                    }

                    // A cancelled import is rolled back below instead of committed as complete.
                    if (isCancelled())
                        throw new CancellationException();
                    // Forces a final 100 even if available() never reached 0.
                    updateProgress(0, total);
                    database.database.setTransactionSuccessful();
                    database.database.endTransaction();
                    return database;
                } catch (Exception e) {
                    database.database.endTransaction();
                    database.database.close();
                    throw e;
                }
            } catch (Exception e) {
                // A failed or aborted import leaves no file, so the next attempt imports again.
                dbFile.delete();
                publishProgress(e);
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DictionaryDatabase instance) {
            super.onPostExecute(instance);
            // Null means failure already reported via onError, so onLoaded is skipped.
            if (instance != null)
                listener.onLoaded(instance);
        }
    }
}

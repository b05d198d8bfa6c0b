/*
 * Tests DictionaryDatabase's CSV import end to end. Each file is written to the cache folder and
 * imported on a background thread, and the outcome arrives through a LoadListener. The test waits
 * for that outcome by idling the main looper. The tests then check the header columns, search by
 * term or by chosen columns, the parsing of quoted values, and errors for broken or missing files.
 * They also check that a newer import cancels a running one and that a file imported before
 * reopens quickly.
 */
package com.talbenia.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.talbenia.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what an import reports, as the Dictionary screen's listener receives it. */
    static class Recorder implements DictionaryDatabase.LoadListener {
        final List<Integer> progress = new ArrayList<>();
        DictionaryDatabase loaded;
        Exception error;

        @Override public void onLoaded(DictionaryDatabase instance) { loaded = instance; }
        @Override public void onProgress(int percent) { progress.add(percent); }
        @Override public void onError(Exception e) { error = e; }

        /**
         * An import is over once it reports either a database or an error; progress reports alone
         * do not end it.
         */
        boolean done() { return loaded != null || error != null; }
    }

    private File csv(String name, String text) throws IOException {
        // Files go in the app's cache folder, and a later call with the same name overwrites the
        // file, as the loop over broken sources relies on.
        File file = new File(context.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    private Recorder importFile(File file) {
        Recorder recorder = new Recorder();
        DictionaryDatabase.importFile(context, file, ',', recorder);
        // Await.until keeps idling the main looper, where the listener calls arrive, until one of
        // them ends the import.
        Await.until(recorder::done);
        return recorder;
    }

    /** One column of each row, the cursor closed: 1 is a search row's term, 2 an entry detail's value. */
    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext())
            values.add(cursor.getString(index));
        cursor.close();
        return values;
    }

    private static List<String> terms(Cursor cursor) {
        return column(cursor, 1);
    }

    @Test
    public void csvFileImportsAndItsRowsAreFoundByTermAndByDefinition() throws IOException {
        Recorder recorder = importFile(csv("words.csv",
                "Term,Definition\napple,A round fruit\nbook,Printed pages\ncat,A furry animal\n"));
        assertNull(recorder.error);
        // The last progress report of a finished import is 100 percent.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        DictionaryDatabase database = recorder.loaded;
        assertEquals(List.of("Term", "Definition"), database.getColumnNames());
        // Column numbers 1 and 2 are Term and Definition here, and the array limits where the text
        // is looked for. That is why "apple" is missed when only definitions are searched, while
        // null still finds words in a definition.
        assertEquals(List.of("book"), terms(database.search("boo", new int[]{1, 2}, 1, 2)));
        assertEquals(List.of("apple"), terms(database.search("round", new int[]{2}, 1, 2)));
        assertEquals(List.of(), terms(database.search("apple", new int[]{2}, 1, 2)));
        assertEquals(List.of("cat"), terms(database.search("furry animal", null, 1, 2)));
    }

    @Test
    public void quotedSeparatorDoubledQuoteAndLineBreakStayInOneValue() throws IOException {
        DictionaryDatabase database = importFile(csv("quoted.csv",
                "Term,Definition,Note\n"
                        + "\"comma, inside\",\"say \"\"hi\"\"\",\"first line\nsecond line\"\n"
                        + "  \"plain\" ,b\\\"c,end\n")).loaded;
        // Row 1 keeps a quoted comma, a doubled quote that becomes one quote, and a quoted line
        // break inside single values, so this one record spans two text lines.
        assertEquals(List.of("comma, inside", "say \"hi\"", "first line\nsecond line"), column(database.getEntryDetails(1), 2));
        // In row 2 the spaces before the opening quote are dropped but the space after the closing
        // quote stays, and a backslash before a quote yields the quote itself.
        assertEquals(List.of("plain ", "b\"c", "end"), column(database.getEntryDetails(2), 2));
        // Searching "%" counts 2 rows, so the record broken over two lines was stored as one
        // entry.
        assertEquals(2, database.search("%", null, 1, 2).getCount());
    }

    @Test
    public void brokenSourcesReachOnErrorAndLeaveNoDatabase() throws IOException {
        // An empty file and a row with more values than the header each end in onError, with no
        // database reported and none left for openFile to find.
        for (String text : new String[]{"", "Term,Definition\napple,fruit,extra\n"}) {
            File file = csv("broken.csv", text);
            Recorder recorder = importFile(file);
            assertNotNull(recorder.error);
            assertNull(recorder.loaded);
            assertNull(DictionaryDatabase.openFile(context, file));
        }
        // openFile also returns null for a source file that does not exist.
        assertNull(DictionaryDatabase.openFile(context, new File(context.getCacheDir(), "missing.csv")));
    }

    @Test
    public void anImportCancelledByTheNextOneLeavesNoDatabase() throws IOException {
        StringBuilder rows = new StringBuilder("Term,Definition\n");
        // The 200000 rows make the first import long enough to still be running when the second
        // import starts.
        for (int i = 0; i < 200000; i++)
            rows.append("word").append(i).append(",meaning ").append(i).append('\n');
        File big = csv("big.csv", rows.toString());
        Recorder cancelled = new Recorder();
        DictionaryDatabase.importFile(context, big, ',', cancelled);
        // Waiting for the first progress report makes sure the big import has begun before the
        // small one is started.
        Await.until(() -> !cancelled.progress.isEmpty());
        assertNotNull(importFile(csv("small.csv", "Term,Definition\napple,fruit\n")).loaded);
        // After the small import finishes, the big file has no database, because starting an
        // import cancels the one in progress.
        assertNull(DictionaryDatabase.openFile(context, big));
    }

    @Test
    public void importingTheSameSourceAgainReopensAtOnce() throws IOException {
        File file = csv("again.csv", "Term,Definition\napple,fruit\n");
        String name = importFile(file).loaded.getName();
        Recorder again = new Recorder();
        DictionaryDatabase.importFile(context, file, ',', again);
        // Re-importing the unchanged file reports the existing database, under the same name,
        // within the importFile call itself, with a single progress report of 100, so no waiting
        // is needed.
        assertEquals(name, again.loaded.getName());
        assertEquals(List.of(100), again.progress);
        assertNotNull(DictionaryDatabase.openFile(context, file));
    }
}

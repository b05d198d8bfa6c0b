package com.talbenia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sun.net.httpserver.HttpServer;
import com.talbenia.Await;
import com.talbenia.dictionary.DictionaryDatabase;
import com.talbenia.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void downloaderSavesAServedFileAndReportsAMissingPage() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/words.csv", exchange -> {
            byte[] body = "Term,Definition\n".getBytes(StandardCharsets.UTF_8);
            // A fixed length gives the client a Content-Length for the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dest = new File(activity.getCacheDir(), "downloads/words.csv");
            // One-element arrays let the callback write results that the test then reads.
            File[] saved = {null};
            Exception[] error = {null};
            Downloader.Callback callback = new Downloader.Callback() {
                @Override public void onSuccess(File file) { saved[0] = file; }
                @Override public void onError(Exception e) { error[0] = e; }
            };
            Downloader.get(base + "/words.csv", dest, callback);
            Await.until(() -> saved[0] != null || error[0] != null);
            // The callback hands back the very destination File that was passed in.
            assertSame(dest, saved[0]);
            assertEquals("Term,Definition\n", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));

            // Cleared so the next wait ends on the second download's callback.
            saved[0] = null;
            // No handler serves this path, so the server answers 404, which must reach onError
            // instead of being saved.
            Downloader.get(base + "/missing.csv", new File(activity.getCacheDir(), "missing.csv"), callback);
            Await.until(() -> saved[0] != null || error[0] != null);
            assertNull(saved[0]);
            assertNotNull(error[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rawStreamReadsAPlainResourceWholeAndRefusesAnEncryptedOne() throws IOException {
        RawStream plain = new RawStream(activity, R.raw.words);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // copy doubles as reading the whole stream into memory.
        Downloader.copy(plain, read);
        try (InputStream expected = activity.getResources().openRawResource(R.raw.words)) {
            assertEquals(new String(expected.readAllBytes(), StandardCharsets.UTF_8), read.toString("UTF-8"));
        }
        assertTrue(read.toString("UTF-8").startsWith("Term,Definition\n"));

        try {
            // initialize() runs the check, and an encrypted resource must throw
            // SignatureException.
            new RawStream(activity, R.raw.locked).initialize();
            throw new AssertionError("the licence check let an encrypted resource through");
        } catch (SignatureException expected) {
        }
        Exception[] error = {null};
        // Through importRaw, the same exception type reaches onError unwrapped.
        DictionaryDatabase.importRaw(activity, R.raw.locked, ',', new DictionaryDatabase.LoadListener() {
            @Override public void onLoaded(DictionaryDatabase instance) { throw new AssertionError("imported"); }
            @Override public void onProgress(int percent) {}
            @Override public void onError(Exception e) { error[0] = e; }
        });
        Await.until(() -> error[0] != null);
        assertTrue(error[0] instanceof SignatureException);
    }

    @Test
    public void themeTakesWhatTheStyleLacksFromItsFallbackTheme() {
        // The style sets titleColumn to 3 but no hint, so the hint comes from the fallback theme.
        // subtitleColumn comes from neither, so the default of 7 is returned.
        Theme theme = new Theme(activity, null, R.style.ThemedDictionary,
                com.talbenia.lib.R.styleable.Dictionary, com.talbenia.lib.R.styleable.Dictionary_dictionary);
        assertEquals(3, theme.getInt(com.talbenia.lib.R.styleable.Dictionary_titleColumn, 0));
        assertEquals("Fallback hint", theme.getString(com.talbenia.lib.R.styleable.Dictionary_hint));
        assertEquals(7, theme.getInt(com.talbenia.lib.R.styleable.Dictionary_subtitleColumn, 7));
        theme.recycle();

        // An empty attribute set changes nothing, and the style still gives 3.
        Theme inflated = new Theme(activity, Robolectric.buildAttributeSet().build(), R.style.ThemedDictionary,
                com.talbenia.lib.R.styleable.Dictionary, com.talbenia.lib.R.styleable.Dictionary_dictionary);
        assertEquals(3, inflated.getInt(com.talbenia.lib.R.styleable.Dictionary_titleColumn, 0));
        inflated.recycle();
    }

    @Test
    public void colorTextSearchColoursEveryOccurrenceOfEachWord() throws InterruptedException {
        Context context = activity;
        // The search splits into words matched without case: "Big" at 0, "big" at 9, "Dog" at 13.
        Spanned text = (Spanned) Theme.colorTextSearch(context, "Big cat, big Dog", "big dog");
        List<String> colored = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            assertEquals(Theme.getColorAccent(context), span.getForegroundColor());
            colored.add(text.getSpanStart(span) + ":" + text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        assertEquals(List.of("0:Big", "9:big", "13:Dog"), colored);
        // A leading space splits off an empty word; the search runs aside so that a hang fails here.
        CharSequence[] spaced = {null};
        Thread search = new Thread(() -> spaced[0] = Theme.colorTextSearch(context, "Big cat", " cat"));
        search.setDaemon(true);
        search.start();
        // join waits at most 5 seconds, and the daemon flag keeps a hung search from holding the
        // JVM open.
        search.join(5000);
        // Only "cat" is coloured; the empty word adds no span.
        assertEquals(1, ((Spanned) spaced[0]).getSpans(0, 7, ForegroundColorSpan.class).length);
        // An empty search returns the same text object, with no spans added.
        assertSame("Big cat", Theme.colorTextSearch(context, "Big cat", ""));
    }
}

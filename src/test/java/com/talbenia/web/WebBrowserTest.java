/*
 * Drives the in-app browser by calling its view client and chrome client directly, and reads the
 * results through Robolectric shadows of the WebView, the activity and the latest alert dialog.
 * The tests cover the error panel and its reload paths, the HTTP login dialog, sites packed in a
 * zip that are extracted to files and loaded by zip URLs, handing other schemes and downloads to
 * another app, and the JavaScript alert, confirm and prompt dialogs. Dialog buttons are pressed
 * through a helper that also runs the main looper, so work posted by the click is done before any
 * assertion.
 */
package com.talbenia.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.talbenia.Await;
import com.talbenia.example.R;
import com.talbenia.lib.ZipArchive;
import com.talbenia.view.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private static final String PAGE = "https://example.test/page";
    /**
     * A fresh activity per test method, since JUnit 4 creates a new instance for each one.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private WebBrowser browser() {
        WebBrowser browser = new WebBrowser(activity);
        activity.setContentView(browser);
        return browser;
    }

    private static BrowserViewClient client(WebBrowser browser) {
        // The cast fails with ClassCastException unless the browser installed its own
        // BrowserViewClient.
        return (BrowserViewClient) browser.data().getWebViewClient();
    }

    private static BrowserChromeClient chrome(WebBrowser browser) {
        return (BrowserChromeClient) browser.data().getWebChromeClient();
    }

    /**
     * Clicks the button, then idles the main looper so handlers posted by the click have run.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainFrameErrorShowsThePanelUntilReloadOrRefreshWhileAFailingImageDoesNot() {
        WebBrowser browser = browser();
        WebView web = browser.view().getWebView();
        browser.data().loadUrl(PAGE);
        BrowserViewClient client = client(browser);
        client.onPageStarted(web, PAGE, null);
        // The failing URL is an image under the page, not the page itself, so the panel must stay
        // hidden and the WebView visible.
        client.onReceivedError(web, -6, "image refused", PAGE + "/logo.png");
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, browser.view().getErrorWrapper().getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        client.onPageStarted(web, PAGE, null);
        // Here the failing URL is the page, so finishing the load shows the panel in place of the
        // WebView.
        client.onReceivedError(web, -2, "host not found", PAGE);
        client.onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, browser.view().getErrorWrapper().getVisibility());
        // The text is "ERROR ", the code, a newline and the description: code -2 with "host not
        // found" gives "ERROR -2\nhost not found".
        assertEquals("ERROR -2\nhost not found", browser.view().getErrorMessage().getText().toString());
        assertEquals(View.GONE, web.getVisibility());

        // The panel's reload button calls the WebView's reload once; a start and finish with no
        // error then restore the WebView.
        browser.view().getReload().performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, PAGE, null);
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, browser.view().getErrorWrapper().getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // An error with no page finish, then a pull to refresh: that second reload leaves the
        // panel hidden.
        client.onReceivedError(web, -2, "host not found", PAGE);
        client.onRefresh();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, browser.view().getErrorWrapper().getVisibility());
    }

    /** Records how the login dialog settles a request. */
    private static class AuthRecorder extends HttpAuthHandler {
        /**
         * Records each settlement in order: a proceed as "name:password", a cancel as "cancel".
         */
        final List<String> calls = new ArrayList<>();

        @Override public void proceed(String username, String password) { calls.add(username + ":" + password); }
        @Override public void cancel() { calls.add("cancel"); }
    }

    /**
     * Walks the view tree depth first and collects EditTexts in child order, so index 0 is the
     * first field laid out.
     */
    private static List<EditText> fields(View view) {
        List<EditText> fields = new ArrayList<>();
        if (view instanceof EditText)
            fields.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                fields.addAll(fields(((ViewGroup) view).getChildAt(i)));
        return fields;
    }

    @Test
    public void loginDialogProceedsWithTheTypedNameAndPasswordOrCancels() {
        WebBrowser browser = browser();
        AuthRecorder handler = new AuthRecorder();
        client(browser).onReceivedHttpAuthRequest(browser.view().getWebView(), handler, "example.test", "realm");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = fields(shadowOf(dialog).getView());
        // Relies on the dialog laying out the name field before the password field.
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Exactly one call, proceed with the typed values.
        assertEquals(List.of("ann:secret"), handler.calls);

        AuthRecorder cancelled = new AuthRecorder();
        client(browser).onReceivedHttpAuthRequest(browser.view().getWebView(), cancelled, "example.test", "realm");
        // The negative button must cancel the request instead of proceeding.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("cancel"), cancelled.calls);
    }

    /**
     * Waits for the shadow to record a loaded URL, since a zip load only reaches the WebView after
     * loadUrl returns.
     */
    private static String awaitLoad(WebView web) {
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void assertExtracted(String url, String page) {
        // The URL is passed as the failure message; it must be a file URL ending in the page name.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/" + page));
        // The URL's path must name an existing file, which shows the page was extracted to disk.
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
    }

    @Test
    public void zipSiteIsExtractedAndItsZipUrlsLoadTheExtractedFiles() throws IOException {
        WebBrowser fromRaw = new WebBrowser(activity);
        // The zip and the URL are set before the browser is attached.
        fromRaw.data().loadZip(R.raw.site);
        fromRaw.data().loadUrl("zip:///index.html");
        activity.setContentView(fromRaw);
        WebView web = fromRaw.view().getWebView();
        assertExtracted(awaitLoad(web), "index.html");

        // After extraction a zip URL is turned into its file URL at once, so no wait is needed.
        fromRaw.data().loadUrl("zip:///page2.html");
        assertExtracted(shadowOf(web).getLastLoadedUrl(), "page2.html");
        // A zip link clicked inside the page is taken over and loaded as the extracted file.
        assertTrue(client(fromRaw).shouldOverrideUrlLoading(web, "zip:///index.html"));
        assertExtracted(shadowOf(web).getLastLoadedUrl(), "index.html");

        // Copies the raw resource into a cache file to exercise the overload that takes a File.
        File zip = new File(activity.getCacheDir(), "copy.zip");
        try (InputStream in = activity.getResources().openRawResource(R.raw.site);
             FileOutputStream out = new FileOutputStream(zip)) {
            out.write(in.readAllBytes());
        }
        WebBrowser fromFile = new WebBrowser(activity);
        fromFile.data().loadZip(zip);
        // A zip URL with two slashes resolves to the same file name as one with three.
        fromFile.data().loadUrl("zip://page2.html");
        activity.setContentView(fromFile);
        assertExtracted(awaitLoad(fromFile.view().getWebView()), "page2.html");

        List<Integer> progress = new ArrayList<>();
        // One-element array so the anonymous callback can hand the archive back to the test.
        ZipArchive[] extracted = {null};
        ZipArchive.clone(activity, zip, new File(activity.getCacheDir(), "again"), new ZipArchive.Callback() {
            @Override public void onSuccess(ZipArchive archive) { extracted[0] = archive; }
            @Override public void onProgress(int percent) { progress.add(percent); }
            @Override public void onError(Exception error) { throw new AssertionError(error); }
        });
        Await.until(() -> extracted[0] != null);
        // The last progress report must be 100 once extraction has succeeded.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void otherSchemesAndDownloadsGoToAnotherApp() {
        WebBrowser browser = browser();
        WebView web = browser.view().getWebView();
        // Returning false lets the WebView load web pages itself.
        assertFalse(client(browser).shouldOverrideUrlLoading(web, PAGE));
        // Other schemes are taken over and sent out as ACTION_VIEW intents carrying the same URL.
        assertTrue(client(browser).shouldOverrideUrlLoading(web, "mailto:ann@example.test"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:ann@example.test", mail.getDataString());

        // A download opens its URL in another app through an ACTION_VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE + "/book.pdf", "agent", "", "application/pdf", 10);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(PAGE + "/book.pdf", download.getDataString());

        // From here Robolectric throws when no app can handle an intent, so the calls below pass
        // only if the browser copes with that without throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client(browser).shouldOverrideUrlLoading(web, "tel:123"));
        shadowOf(web).getDownloadListener().onDownloadStart("blob:" + PAGE, "agent", "", "application/pdf", 10);
    }

    @Test
    public void javaScriptDialogsSettleTheirResultsFromTheButtons() {
        WebBrowser browser = browser();
        WebView web = browser.view().getWebView();
        List<JsResult> settled = new ArrayList<>();
        // Collects every JsResult that a dialog settles.
        JsResult.ResultReceiver receiver = settled::add;

        JsResult alert = new JsResult(receiver);
        // Returning true tells the WebView that the browser shows the alert itself; OK then
        // confirms it.
        assertTrue(chrome(browser).onJsAlert(web, PAGE, "hello", alert));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settled.contains(alert) && alert.getResult());

        JsResult confirm = new JsResult(receiver);
        chrome(browser).onJsConfirm(web, PAGE, "sure?", confirm);
        // The negative button cancels a confirm.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(receiver);
        chrome(browser).onJsPrompt(web, PAGE, "name?", "ann", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's field starts with the default "ann"; typing "bob" and pressing OK returns
        // "bob".
        fields(shadowOf(dialog).getView()).get(0).setText("bob");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("bob", prompt.getStringResult());

        JsPromptResult dismissed = new JsPromptResult(receiver);
        chrome(browser).onJsPrompt(web, PAGE, "name?", "ann", dismissed);
        // Dismissing a prompt cancels it, so no string result is returned.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(dismissed).wasCancelled());
    }
}

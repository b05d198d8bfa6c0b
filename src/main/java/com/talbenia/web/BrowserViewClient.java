/*
 * Abstract WebViewClient for a WebBrowser that manages its progress bar, error panel,
 * pull-to-refresh, reload button and HTTP auth prompts. A page start shows the progress bar and
 * clears the error flag. A load error on the main URL hides the web view and shows the error
 * panel. A page finish hides the progress bar and brings the web view back unless an error was
 * shown. Navigation to schemes the WebView cannot load is handed to a zip archive or to other
 * apps. Subclasses supply onBrowsingStopped, and the auth dialog texts come from the setters,
 * which should be called before a prompt is needed.
 */
package com.talbenia.web;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talbenia.lib.Helper;
import com.talbenia.lib.ZipArchive;
import com.talbenia.view.WebBrowser;

public abstract class BrowserViewClient extends WebViewClient implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private WebBrowser browser;
    /**
     * Set by showError and cleared at each page start and each reload. onPageFinished reads it to
     * keep the error panel up.
     */
    private boolean errorShown;
    private String authTitle;
    private String userHint;
    private String passHint;
    private String positiveLabel;

    /**
     * Construct an instance.
     *
     * @param browser the browser instance
     */
    public BrowserViewClient(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cleared here so an error from the previous page does not keep the new page hidden.
        errorShown = false;
        browser.view().getProgress().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        browser.view().getProgress().setVisibility(View.GONE);
        // onBrowsingStopped is skipped while forward history exists, as it does after going back.
        if (!view.canGoForward()) {
            onBrowsingStopped();
        }
        // On error the web view stays hidden. onPageFinished still fires after a failed load, so
        // without this check the error panel would be replaced by the blank page.
        if (!errorShown && !browser.data().isError()) {
            view.setVisibility(View.VISIBLE);
            browser.view().getErrorWrapper().setVisibility(View.GONE);
        }
        // Ends the swipe-refresh spinner whether the load succeeded or failed.
        browser.view().getRefresh().setRefreshing(false);
    }

    /**
     * Hook for subclasses, called from onPageFinished.
     */
    public abstract void onBrowsingStopped();

    @Override
    @RequiresApi(api = 23)
    public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
        // Both overloads pass their details to showError. This one serves API 23 and later.
        showError(view, error.getErrorCode(), error.getDescription().toString(),
                request.getUrl().toString());
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        showError(view, errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Show error.
     *
     * @param view the web view instance
     * @param errorCode the error code
     * @param description the error description
     * @param failingUrl the failing url
     */
    private void showError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors for sub-resources such as images are ignored. Only a failure of the URL currently
        // shown, or of the URL it was first requested as, replaces the page.
        if (!view.getUrl().equals(failingUrl) && !view.getOriginalUrl().equals(failingUrl)) {
            return;
        }
        errorShown = true;
        // For example, error code 7 with description abc is shown as "ERROR 7", then abc on the
        // next line.
        browser.view().getErrorMessage().setText("ERROR " + errorCode + "\n" + description);
        browser.view().getWebView().setVisibility(View.GONE);
        browser.view().getErrorWrapper().setVisibility(View.VISIBLE);
        // The reload button is wired each time an error is shown, and its click goes to onClick.
        browser.view().getReload().setOnClickListener(this);
    }

    @RequiresApi(api = 21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
            WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    /**
     * Check and handle url.
     *
     * @param view the web view instance
     * @param url the url to check
     * @return true = url was handled, don't process, false = otherwise
     */
    private boolean handleUrl(WebView view, String url) {
        if (URLUtil.isAboutUrl(url) || URLUtil.isAssetUrl(url) || URLUtil.isContentUrl(url) || URLUtil.isDataUrl(url) || URLUtil.isJavaScriptUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isNetworkUrl(url)) {
            // Returning false for these schemes lets the WebView load the URL itself.
            return false;
        }
        ZipArchive zipArchive = browser.data().getZipArchive();
        // With a zip archive set, zip URLs are rewritten by the archive and loaded instead.
        // Without an archive, they go through the intent path below.
        if (zipArchive != null && ZipArchive.isZipUrl(url)) {
            view.loadUrl(zipArchive.translateZipUrl(url));
            return true;
        }
        // Any other scheme (for example mailto: or tel:) is given to another app through
        // ACTION_VIEW; with no app for it the link does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        try {
            browser.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same path as the reload button.
        onClick(browser.view().getReload());
    }

    @Override
    public void onClick(View v) {
        // Clears the error state and reloads. onPageFinished shows the web view again if no new
        // error occurs.
        errorShown = false;
        browser.view().getErrorWrapper().setVisibility(View.GONE);
        browser.view().getWebView().reload();
    }

    /**
     * Check if error was shown.
     *
     * @return true = error shown, false = otherwise
     */
    public boolean isErrorShown() {
        return errorShown;
    }

    /**
     * Set auth title.
     *
     * @param title the title
     */
    public void setAuthTitle(String title) {
        authTitle = title;
    }

    /**
     * Set user hint.
     *
     * @param hint the hint
     */
    public void setUserHint(String hint) {
        userHint = hint;
    }

    /**
     * Set password hint.
     *
     * @param hint the hint
     */
    public void setPassHint(String hint) {
        passHint = hint;
    }

    /**
     * Set positive label.
     *
     * @param label the label
     */
    public void setPositiveLabel(String label) {
        positiveLabel = label;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler,
            String host, String realm) {
        LinearLayout layout = new LinearLayout(browser.getContext());
        int padding = Helper.dpToPx(browser.getContext(), 16);
        layout.setPadding(padding, 0, padding, 0);
        // The vertical layout stacks the user field above the password field, with 16 dp side
        // padding.
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText userField = new EditText(browser.getContext());
        layout.addView(userField);
        userField.setInputType(InputType.TYPE_CLASS_TEXT);
        userField.setHint(userHint);
        final EditText passField = new EditText(browser.getContext());
        layout.addView(passField);
        // The password input type and the transformation method together mask the typed
        // characters.
        passField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passField.setHint(passHint);

        // The title and the positive button text come from the setters. Every way of closing the
        // dialog answers the handler with proceed or cancel, so the request is not left waiting.
        new AlertDialog.Builder(browser.getContext())
                .setTitle(authTitle)
                .setView(layout)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = userField.getText().toString();
                        String password = passField.getText().toString();
                        handler.proceed(username, password);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                })
                .show();
        // Asks Helper to bring up the keyboard for the user field right after the dialog is shown.
        Helper.showKeyboard(browser.getContext(), userField);
    }
}

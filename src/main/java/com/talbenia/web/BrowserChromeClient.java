/*
 * Chrome client for a WebBrowser view. It sets the width of the browser's progress bar from the
 * load progress, logs page console messages, and shows native dialogs for JavaScript alert,
 * confirm and prompt. Each dialog answers its JsResult through the inner listeners, so both a
 * button press and cancelling the dialog end the script's wait. File choosing, new windows and
 * permission requests fall through to the WebChromeClient defaults.
 */
package com.talbenia.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbenia.lib.Helper;
import com.talbenia.view.WebBrowser;

public class BrowserChromeClient extends WebChromeClient {
    private WebBrowser browser;

    /**
     * Construct an instance.
     *
     * @param browser the browser instance
     */
    public BrowserChromeClient(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A width of 0 means the browser has not been laid out yet, so there is nothing to scale
        // the bar against.
        if (browser.getWidth() == 0) {
            return;
        }
        // The cast requires the progress view to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) browser.view()
                .getProgress().getLayoutParams();
        // The width grows linearly with progress: a 1080 px browser at 45% gives 1080*45/100 = 486
        // px. Multiplying before dividing keeps integer division from rounding the result to 0.
        params.width = browser.getWidth() * newProgress / 100;
        browser.view().getProgress().setLayoutParams(params);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs each message as source:line followed by the text under the Console tag. Returning
        // true tells WebView the message has been handled.
        Log.d("Console", consoleMessage.sourceId() + ":"
                + consoleMessage.lineNumber() + " " + consoleMessage.message());
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means this client owns the result. OK confirms, and dismissing the dialog
        // with back or an outside touch cancels.
        new AlertDialog.Builder(browser.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmListener(result))
                .setOnCancelListener(new CancelListener(result))
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The Cancel button and dismissing the dialog both use CancelListener, so either one makes
        // the page's confirm() return false.
        new AlertDialog.Builder(browser.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmListener(result))
                .setNegativeButton(android.R.string.cancel, new CancelListener(result))
                .setOnCancelListener(new CancelListener(result))
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            final JsPromptResult result) {
        // The input sits in a layout with 16 dp side padding and starts with the page's default
        // value.
        LinearLayout layout = new LinearLayout(browser.getContext());
        int padding = Helper.dpToPx(browser.getContext(), 16);
        layout.setPadding(padding, 0, padding, 0);
        final EditText input = new EditText(browser.getContext());
        layout.addView(input);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(defaultValue);
        new AlertDialog.Builder(browser.getContext())
                .setMessage(message)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the typed text to the page's prompt(). Cancel or dismissing the
                        // dialog makes prompt() return null instead.
                        result.confirm(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new CancelListener(result))
                .setOnCancelListener(new CancelListener(result))
                .show();

        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    private class ConfirmListener implements DialogInterface.OnClickListener {
        private final JsResult result;

        ConfirmListener(JsResult result) {
            this.result = result;
        }

        public void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    /**
     * Serves as both a button listener and a cancel listener, so one class answers the result for
     * either way of closing.
     */
    private class CancelListener implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        private final JsResult result;

        CancelListener(JsResult result) {
            this.result = result;
        }

        public void onClick(DialogInterface dialog, int which) {
            result.cancel();
        }

        public void onCancel(DialogInterface dialog) {
            result.cancel();
        }
    }
}

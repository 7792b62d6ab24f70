/*
 * Forwards the web view's file-input requests unchanged to a FileChooserCallback.
 * onShowFileChooser returns the callback's answer to the web view. The three-argument
 * openFileChooser drops the capture hint and passes on the single-URI callback.
 */
package com.melrovo.ldmap;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands a page's file input to the sub-page screen, in the multi-file and the single-file form.
 */
public class FileChromeClient extends WebChromeClient {
    private final FileChooserCallback callback;

    public interface FileChooserCallback {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams);

        void openFileChooser(ValueCallback<Uri> singleFileCallback, String acceptType);
    }

    public FileChromeClient(FileChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the web view that valueCallback will be answered later; returning
        // false hands the request back to the web view.
        return callback.onShowFileChooser(webView, valueCallback, fileChooserParams);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> singleFileCallback, String acceptType, String capture) {
        callback.openFileChooser(singleFileCallback, acceptType);
    }
}

/*
 * Forwards the web view's file-input request unchanged to the listener given at construction and
 * returns the listener's answer as its own, so the caller decides whether it handles the chooser
 * and later fills fileCallback.
 */
package com.melrovo.ldmap;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Hands a page's file input to the map screen.
 */
public class MapWebChromeClient extends WebChromeClient {
    private final FileChooserListener listener;

    public interface FileChooserListener {
        boolean showFileChooser(WebView webView, ValueCallback<Uri[]> fileCallback, FileChooserParams params);
    }

    public MapWebChromeClient(FileChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fileCallback, FileChooserParams params) {
        return listener.showFileChooser(webView, fileCallback, params);
    }
}

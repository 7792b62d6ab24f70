/*
 * Connects a WebView's page events to the app: JavaScript alerts become toasts, full load progress
 * notifies the page fragment, and file inputs launch a FileSelector. The file chooser is a
 * two-step exchange: onShowFileChooser stores the page's callback and starts selection, and the
 * host must later pass the activity result to handleActivityResult, which delivers the URIs and
 * drops the callback.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import app.browser.WebPageFragment;

import app.files.FileSelector;
import app.files.PreferenceStore;

public class WebViewChromeClient extends WebChromeClient {
    Context context;
    Activity activity;

    private ValueCallback<Uri[]> filePathCallback = null;

    WebPageFragment listener;

    public WebViewChromeClient(Context context, WebPageFragment listener) {
        this.context = context;
        // The passed context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.listener = listener;
    }

    //把选择结果回传给网页的文件选择回调
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Removed on every result, whether or not a file was chosen.
        PreferenceStore.remove(context, "isAddLocation");

        if (resultCode == Activity.RESULT_OK && data != null) {
            FileSelector selector = new FileSelector(context);
            Uri[] uris = null;

            // Each request code parses the intent differently, e.g. 102 reads video URIs; an
            // unlisted code leaves uris null, so null is delivered.
            switch (requestCode) {
                case 101:
                    uris = selector.mediaUris(data);
                    break;
                case 102:
                    uris = selector.videoUris(data);
                    break;
                case 103:
                    uris = selector.panoramaUris(data);
                    break;
                case 104:
                    uris = selector.parseUris(data);
                    break;
            }

            // Needs a callback stored by onShowFileChooser; clearing it afterwards answers each
            // callback once.
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        } else {
            Log.i("LdWebChromeClient", "nodata");
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * 处理js的alert事件
     *
     * @return true 代表app自己处理
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("jsalert", "url:" + url + ",message:" + message);
        if (message != null && !message.isEmpty()) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
        }
        // Cancelling lets the script's alert call return, and returning true keeps WebView from
        // showing its own dialog.
        result.cancel();
        return true;
    }

    /**
     * 处理进度改变事件
     *
     * @param view        the WebView
     * @param newProgress 进度值
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) { // 页面加载完成
            if (listener != null) {
                listener.onPageLoadFinished(view.getUrl());
            }
        }
    }


    /**
     * 设置单击“文件上传”按钮时是否会调用此方法
     * 并以 [filePathCallback] 的形式提供回调
     *
     * @param webView           WebView
     * @param filePathCallback  WebView需要选择的文件，用户需要手动填充并传递
     * @param fileChooserParams WebView的其他参数
     * @return 是否完全处理了本地的文件
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        try {
            String file_type = "";
            String[] types = fileChooserParams.getAcceptTypes();
            for (String eachType : types) {
                file_type += eachType + ",";
            }
            Log.i("LdWebChromeClient", "file_type:" + file_type);
            new FileSelector(context).startSelect(file_type);
        } catch (Exception e) {
            Log.i("LdWebChromeClient", "onShowFileChooser:" + e.getMessage());
            // On failure the page gets null at once instead of waiting for an activity result.
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        return true;
    }
}

/*
 * Runs a secondary in-app browser page: an X5 WebView that routes link clicks itself, answers HTML
 * file inputs through a media picker or the system chooser, and offers pull-to-refresh on listed
 * pages. Link routing sends main-page URLs back to the caller with result 201, gives dial,
 * chat-app and download links to the system, keeps site pages in this view and opens the rest in
 * WebViewActivity. Work done on background threads (share-image loading, large-video compression)
 * posts Messages to GlobarVar.handler, which onCreate points at this activity, so handleMessage
 * finishes it on the main thread. A file request keeps the page's callback in filePathCallback or
 * singleFileCallback until a pick result, a cancel, a compression message or a permission result
 * answers it.
 */
package com.melrovo.ldmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.util.AppChecker;
import app.base.util.FileChooserUtils;
import app.base.util.WebEventSender;
import app.files.PermissionUtils;
import app.files.PicassoImageLoader;

import com.iceteck.silicompressorr.SiliCompressor;
import com.melrovo.common.ActivityStack;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.MessageHandler;
import com.melrovo.ldmap.QQ.QQLoginListener;
import com.melrovo.ldmap.wxapi.WxShareHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;

import jsbridge.JsBridge;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SubWebViewActivity extends AppCompatActivity implements FileChromeClient.FileChooserCallback, MessageHandler.MessageCallback {
    /**
     * Assigned in initWebView and also published as GlobarVar.subWebView; onDestroy clears that
     * global.
     */
    private X5WebView webView;
    private String url = "";
    private String logTag = com.melrovo.ldmap.SubWebViewActivity.class.getSimpleName();
    private WxShareHelper wxApi;
    private MessageHandler messageHandler;
    /**
     * Used on Lollipop and later; handed in by onShowFileChooser and answered by onActivityResult,
     * handleMessage or resetFilePathCallback.
     */
    private ValueCallback<Uri[]> filePathCallback;     //多文件
    /**
     * Used below Lollipop; set only after openFileChooser passes its permission check.
     */
    private ValueCallback<Uri> singleFileCallback;     //单文件
    /**
     * Set to this in onCreate so the anonymous clients and worker code can reach the activity.
     */
    private com.melrovo.ldmap.SubWebViewActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;     //下拉刷新
    /**
     * Created only when a picked video needs compression; handleMessage hides it on message 701 or
     * 702.
     */
    private ProgressDialog progressDialog;

    /**
     * The chooser intent started under request code 3, kept so FileChooserUtils can resolve the
     * returned path against it.
     */
    private Intent pickerIntent;

    public SubWebViewActivity() {
        webView = null;
    }

    /**
     * @return void
     * @Title: handleChosenFile
     * @Description: 处理选中的文件
     * @param: Intent data
     * @param: boolean fromCamera
     */
    private void handleChosenFile(Intent data, boolean fromCamera) {
        // Resolves the picked path through FileChooserUtils and answers the callback that matches
        // the API level; a blank or nonexistent path answers null so the page's file input is
        // released.
        try {
            int iSdkVersion = Build.VERSION.SDK_INT;
            if (iSdkVersion < Build.VERSION_CODES.LOLLIPOP) {

                // Nothing is pending below Lollipop unless openFileChooser stored a callback, so
                // there is nobody to answer.
                if (singleFileCallback == null) {
                    return;
                }
                String sourcePath = FileChooserUtils.getSelectedFilePath(this, pickerIntent, data, fromCamera);

                if (TextUtils.isEmpty(sourcePath) || !(new File(sourcePath)).exists()) {
                    Log.e(logTag, "sourcePath empty or not exists.");
                    // A null value tells the WebView that no file was chosen.
                    singleFileCallback.onReceiveValue(null);
                    return;
                }
                File file = new File(sourcePath);
                Uri fileUri = Uri.fromFile(file);
                singleFileCallback.onReceiveValue(fileUri);

                // The media-scanner broadcast makes the picked file show up in gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(fileUri);
                activity.sendBroadcast(intent);

            } else if (iSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {

                // On Lollipop and later the array callback from onShowFileChooser is the one
                // waiting.
                if (filePathCallback == null) {
                    return;
                }
                String sourcePath = FileChooserUtils.getSelectedFilePath(this, pickerIntent, data, fromCamera);

                if (TextUtils.isEmpty(sourcePath) || !(new File(sourcePath)).exists()) {
                    Log.e(logTag, "sourcePath empty or not exists.");
                    // resetFilePathCallback answers null and also clears the field, so the next
                    // chooser starts from a clean state.
                    resetFilePathCallback();
                    return;
                }

                File file = new File(sourcePath);
                Uri fileUri = Uri.fromFile(file);
                // The system chooser yields one path here, so the array always has a single
                // element.
                filePathCallback.onReceiveValue(new Uri[]{fileUri});
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(fileUri);
                activity.sendBroadcast(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return void
     * @Title: initWebView
     * @Description: 初始化WebView
     * @param: String url
     */
    private void initWebView(String url) {
        // Wires the view before loading: global reference, mixed-content mode, the JsBridge under
        // the name "Ldmap_app", the download listener, FileChromeClient and the link-routing
        // client, then loads the URL.
        webView = findViewById(R.id.subwebView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        GlobarVar.subWebView = webView;
        WebEventSender.send(activity, "clear_subWebview");
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);    //https页面不加载http脚本
        // Scripts on the page reach native code through window.Ldmap_app.
        webView.addJavascriptInterface(new JsBridge(this), "Ldmap_app");
        webView.setDownloadListener(new WebDownloadListener(
                this));
        // FileChromeClient receives this activity as its FileChooserCallback, so file inputs end
        // in onShowFileChooser or openFileChooser.
        webView.setWebChromeClient(new FileChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String currUrl) {
                super.onPageFinished(view, currUrl);
                // Stored globally so a pull-to-refresh reloads the last page that finished
                // loading.
                GlobarVar.refreshUrl = currUrl;
                //当前页面在可刷新列表中时启用下拉刷新
                String slashurl = currUrl.substring(0, currUrl.indexOf("?") == -1 ? currUrl.length() : currUrl.indexOf("?"));
                // Pull-to-refresh is enabled only when the bare path is in
                // GlobarVar.refreshableUrls and is switched off on every other page.
                if (com.melrovo.common.PackageUtils.containsUrl(GlobarVar.refreshableUrls, slashurl)) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView websubView, String url) {
                // Returns true when the app handled the URL itself and false to let this WebView
                // load it; the checks run in order and the first match wins.
                Log.i("should-url", url);
                String slashurl;
                // Unlike onPageFinished this uses "> 0", so a "?" in the first position leaves the
                // URL whole.
                if (url.indexOf("?") > 0) {
                    slashurl = url.substring(0, url.indexOf("?"));
                } else {
                    slashurl = url;
                }

                // A main-page URL closes this screen and passes the full URL back as "cururl" with
                // result code 201 for the caller to load.
                if (com.melrovo.common.PackageUtils.containsUrl(GlobarVar.mainPageUrls, slashurl)) {
                    Intent data = new Intent();
                    data.putExtra("cururl", url);
                    setResult(201, data);
                    ActivityStack.getInstance().finishActivity(activity);
                    return true;
                }

                // Share links carry a JSON payload after "title="; the URL is decoded first and
                // the text after the first "title=" goes to shareToWeChat.
                if (url.contains("weixinshare")) {
                    // Checks that the messaging app's package is installed; if not, a toast asks
                    // the user to install it and the link is still consumed.
                    if (!com.melrovo.common.PackageUtils.isAppInstalled(activity, "com.tencent.mm")) {
                        Toast.makeText(activity, "请先安装微信", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                            String[] gu = url.split("title=");
                            shareToWeChat(gu[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                // ACTION_DIAL only fills in the dialer, so no call permission is needed.
                if (slashurl.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // These chat-app schemes go to the system when either listed package is installed;
                // if no app resolves the intent, a toast is shown.
                if (url.startsWith("mqqwpa:") || url.startsWith("mqq:")) {
                    if (!com.melrovo.common.PackageUtils.isAppInstalled(activity, "com.tencent.qqlite") &&
                            !com.melrovo.common.PackageUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
                        Toast.makeText(activity, "请先安装QQ", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "未安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }

                // Site file downloads are recognised by a "user_file" path plus the
                // "?download=download" query and go to DownloadManager instead of the page.
                if (isSiteHost(slashurl) &&
                        slashurl.contains("user_file") && url.contains("?download=download")) {
                    try {
                        //storage权限
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        // Without storage permission the click is consumed after the request, so
                        // the user has to tap the link again once permission is granted.
                        if (!PermissionUtils.hasAllPermissions(activity, perms)) {
                            PermissionUtils.requestPermissions(activity, 101, perms);
                            return true;
                        }

                        // Cuts the last path segment and drops the 18 characters of
                        // "?download=download", e.g. ".../user_file/a.pdf?download=download" gives
                        // "a.pdf".
                        String filen = url.substring(url.lastIndexOf("/") + 1, url.length() - 18);
                        DownloadManager.Request request = new DownloadManager.Request
                                (Uri.parse(url));
                        // The file goes to a fixed subfolder of the public Downloads directory,
                        // and the toast shows that folder.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "demo_co/demo_app/download_files/" + filen);
                        Toast.makeText(activity, "文件正下载至\"demo_co/demo_app/download_files/\"文件夹下", Toast.LENGTH_LONG).show();

                        // DownloadManager runs the transfer in the background, so the page stays
                        // put.
                        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE);
                        downloadManager.enqueue(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "下载文件失败", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                // Site pages stay in this WebView unless they carry "ldmap_app_open=1"; the
                // panorama test fails only when the path holds both "panoramic" and "pano.html",
                // so such a page is sent on to WebViewActivity.
                if (isSiteHost(slashurl)
                        && !url.contains("ldmap_app_open=1") && (!slashurl.contains("panoramic") || !slashurl.contains("pano.html"))) {
                    return false;
                }
                // Every URL that reaches here (other hosts, flagged site pages, panorama pages)
                // opens in WebViewActivity under the "URL" extra.
                try {
                    Intent intent = new Intent();
                    intent.setClass(com.melrovo.ldmap.SubWebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "打开第三方页面失败", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Compares the link's host with two fixed hosts (the first without regard to case) and with
     * the host of GlobarVar.BaseHost; a link with no host, such as "tel:123", never matches.
     */
    private boolean isSiteHost(String link) {
        String host = Uri.parse(link).getHost();
        return "www.mapsite.example".equalsIgnoreCase(host) || "10.1.101.46".equals(host)
                || Uri.parse(GlobarVar.BaseHost).getHost().equals(host);
    }

    /**
     * Reads title, description, url, img_url and type from the JSON, then loads the image on a
     * worker thread and posts message 401 so handleMessage performs the share on the main thread;
     * a missing key throws, the exception is caught and nothing is shared.
     */
    private void shareToWeChat(String sharedetail) {
        if (sharedetail == "") {
            return;
        }

        try {
            JSONObject ldata = new JSONObject(sharedetail);
            String title = ldata.getString("title");
            String description = ldata.getString("description");
            String shareurl = ldata.getString("url");
            String imgurl = ldata.getString("img_url");
            // "type" comes as a string, e.g. "1" becomes 1; a non-numeric value throws and is
            // caught below.
            int sharetype = Integer.parseInt(ldata.getString("type"));
            HashMap<String, Object> shareData = new HashMap<>();
            // These keys are the ones handleMessage case 401 reads back.
            shareData.put("title", title);
            shareData.put("content", description);
            shareData.put("url_wx", shareurl);
            shareData.put("img_url", imgurl);
            shareData.put("share_type", sharetype);
            Log.i("WeChartShare", "img_url" + imgurl);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loading the bitmap stays on the worker thread and off the UI thread; the
                        // result is added to the map under "pic".
                        Bitmap pic = com.melrovo.common.PackageUtils.loadBitmap(activity, imgurl);
                        Log.i("WeChartShare", "pic" + pic);
                        shareData.put("pic", pic);
                        Message msg = new Message();
                        msg.what = 401;
                        msg.obj = shareData;
                        // Posting through GlobarVar.handler hands the map to whichever
                        // MessageCallback onCreate last registered.
                        GlobarVar.handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return void
     * @Title: initSwipeRefresh
     * @Description: 初始化下拉刷新
     */
    private void initSwipeRefresh() {

        // The refresh listener reloads GlobarVar.refreshUrl, the last finished page, rather than
        // asking the view for its URL.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("refreshurl-ref", GlobarVar.refreshUrl);
                webView.loadUrl(GlobarVar.refreshUrl);
                // The spinner stops at once and does not wait for the reload to finish.
                swipeRefreshLayout.setRefreshing(false);
            }


        });


        // Starts disabled; onPageFinished turns it on for refreshable pages.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Answers the pending array callback with null and forgets it; calling it twice is harmless,
     * and it never touches singleFileCallback.
     */
    private void resetFilePathCallback() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the main thread for messages posted to GlobarVar.handler while this activity is
        // the MessageHandler callback.
        Log.i("handlemsg-subview", "what:" + msg.what);

        switch (msg.what) {
            // 301 carries a URL to load in this view.
            case 301:  // 更新webview URL
                webView.loadUrl(msg.obj.toString());
                break;
            // 701 comes from the compression thread with the output Uri, which is delivered to the
            // callback for the API level and then scanned.
            case 701:
                progressDialog.hide();
                Uri fileUri = (Uri) msg.obj;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    singleFileCallback.onReceiveValue(fileUri);
                } else {
                    filePathCallback.onReceiveValue(new Uri[]{fileUri});
                }
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(fileUri);
                activity.sendBroadcast(intent);
                break;

            // 702 means compression threw or produced no file; the upload is dropped with a toast.
            case 702:
                progressDialog.hide();
                Toast.makeText(activity, "视频处理失败，无法上传", Toast.LENGTH_LONG).show();
                break;

            // 202 carries text to show as a short toast.
            case 202:
                Toast.makeText(this, msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                break;
            // 203 carries a Boolean that switches pull-to-refresh on or off.
            case 203:
                boolean isvisibleswipe = (Boolean) msg.obj;
                swipeRefreshLayout.setEnabled(isvisibleswipe);
                break;

            // 401 is posted by shareToWeChat; the map holds the fields plus the loaded bitmap
            // under "pic".
            case 401:
                HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                WxShareHelper.WxShareMessage sharemsg = wxApi.createShareMessage((String) data.get("title"),
                        (String) data.get("content"), (String) data.get("url_wx"), (Bitmap) data.get("pic"));
                wxApi.share(sharemsg, (Integer) data.get("share_type"));
                break;
            // This case and the next three pass a result string into a page function (wx_login,
            // qq_login, qq_bind, wx_bind), quoted inside single quotes.
            case 402:
                String wxcode = (String) msg.obj;
                webView.loadUrl("javascript:wx_login('" + wxcode + "')");
                break;
            case 501:
                String qqloginres = (String) msg.obj;
                webView.loadUrl("javascript:qq_login('" + qqloginres + "')");
                break;
            case 502:
                String qqbindres = (String) msg.obj;
                webView.loadUrl("javascript:qq_bind('" + qqbindres + "')");
                break;
            case 403:
                String wxbind = (String) msg.obj;
                webView.loadUrl("javascript:wx_bind('" + wxbind + "')");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stored before the permission check so onRequestPermissionsResult can answer it with null
        // if it has to ask.
        filePathCallback = valueCallback;
        //storage权限
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // When permission is missing the request is made and true returned; the permission result
        // then releases the callback, so the user must open the input again.
        if (!PermissionUtils.hasAllPermissions(activity, perms)) {
            PermissionUtils.requestPermissions(activity, 101, perms);
            return true;
        }

        String acceptType = "";//筛选文件类型
        for (int i = 0; i < fileChooserParams.getAcceptTypes().length; i++) {
            acceptType += fileChooserParams.getAcceptTypes()[i] + ",";
        }
        openMediaPicker(fileChooserParams.getAcceptTypes()[0]);

        // Returning true tells the WebView that this class will answer the callback.
        return true;
    }

    /**
     * @return void
     * @Title: openFileChooser
     * @Description: h5页面文件元素调用相关文件操作入口
     * @param: ValueCallback<Uri> singleFileCallback
     * @param: String acceptType
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> singleFileCallback, String acceptType) {

        //storage权限
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Here the callback is not stored yet, so it is answered with null right away when
        // permission is missing.
        if (!PermissionUtils.hasAllPermissions(activity, perms)) {
            PermissionUtils.requestPermissions(activity, 101, perms);
            singleFileCallback.onReceiveValue(null);
            return;
        }

        // Below Lollipop this callback is answered later by handleChosenFile, handleMessage or
        // onActivityResult.
        this.singleFileCallback = singleFileCallback;

        Log.i("", "");
        openMediaPicker(acceptType);


    }

    /**
     * Chooses a picker by substring in this order: "pano", "image", "video", else the system
     * chooser; a type holding both "pano" and "image" gets the panorama picker.
     */
    public void openMediaPicker(String acceptType) {
        Log.i("showImageSelectOptions", "" + acceptType);
        if (acceptType.contains("pano")) {
            // Panorama: exactly one image, no camera and no compression, so the original file is
            // delivered.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(PicassoImageLoader.getInstance())
                    .isWeChatStyle(true)
                    .isUseCustomCamera(false)
                    .setOutputCameraPath(FileChooserUtils.getStorageDir(getApplicationContext()))
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .isEnableCrop(false)
                    .setLanguage(-1)
                    .isCompress(false)
                    .selectionMode(1)
                    .isSingleDirectReturn(false)
                    .isPreviewImage(true)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .isGif(false)
                    .isMaxSelectEnabledMask(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (acceptType.contains("image")) {
            // Images: one to ten, camera allowed with a timestamped .jpg name, and compression on;
            // the result comes back under CHOOSE_REQUEST.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(PicassoImageLoader.getInstance())
                    .isWeChatStyle(true)
                    .isUseCustomCamera(false)
                    .setOutputCameraPath(FileChooserUtils.getStorageDir(getApplicationContext()))
                    .maxSelectNum(10)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .isEnableCrop(false)
                    .setLanguage(-1)
                    .isCompress(true)
                    .cameraFileName(System.currentTimeMillis() + ".jpg")
                    .selectionMode(2)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .isMaxSelectEnabledMask(true)
                    .isAndroidQTransform(true)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (acceptType.contains("video")) {
            // Video: one clip of 1 to 16 seconds, recording capped at 15 seconds; size-based
            // compression is done later in onActivityResult.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(PicassoImageLoader.getInstance())
                    .isWeChatStyle(true)
                    .isUseCustomCamera(false)
                    .isPreviewVideo(true)
                    .cameraFileName(System.currentTimeMillis() + ".mp4")
                    .maxVideoSelectNum(1)
                    .videoMaxSecond(16)
                    .videoMinSecond(1)
                    .recordVideoSecond(15)
                    .videoQuality(1)
                    .isCamera(true)
                    .isMaxSelectEnabledMask(true)
                    .isAndroidQTransform(true)
                    .minimumCompressSize(10000)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            //storage权限
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Only read permission is checked, though both are requested; the pending callback is
            // released first so the page is not left waiting.
            if (!PermissionUtils.hasAllPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                Toast.makeText(this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                resetFilePathCallback();
                PermissionUtils.requestPermissions(this, 101, perms);
                return;
            }
            try {
                // Started under request code 3; onActivityResult hands the result to
                // handleChosenFile with this intent.
                pickerIntent = FileChooserUtils.createChooserIntent();
                startActivityForResult(pickerIntent, 3);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "请去\"设置\"中开启本应用的文件管理器访问权限", Toast.LENGTH_SHORT).show();
                resetFilePathCallback();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code: the login SDK, the system chooser (3) and the media
        // picker (CHOOSE_REQUEST).
        final int iSdkVersion = Build.VERSION.SDK_INT;
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(logTag, "onActivityResult-requestCode:" + requestCode);

        switch (requestCode) {

            case Tencent.REQUEST_LOGIN:
                // The login result goes to Tencent.onActivityResultData, which reports through
                // QQLoginListener.
                Tencent.onActivityResultData(requestCode, resultCode, data, new QQLoginListener());
                break;

            case 3:
                // A cancel answers both callbacks with null so the page's input is released.
                if (resultCode != RESULT_CANCELED) {
                    handleChosenFile(data, false);
                } else {
                    if (singleFileCallback != null) {
                        singleFileCallback.onReceiveValue(null);
                    }
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                break;

            case PictureConfig.CHOOSE_REQUEST:
                // Each picked item becomes a Uri in results; a video item ends the method early
                // because its answer may arrive later through a message.
                List<LocalMedia> selectedUri = PictureSelector.obtainMultipleResult(data);
                Uri[] results = new Uri[selectedUri.size()];
                Uri photoError;
                int count = 0;
                for (LocalMedia media : selectedUri) {
                    // A video is sent as is under 3 MB, otherwise compressed on a worker thread.
                    if (media.getChooseModel() == 2) {//视频
                        // Above API 28 the copy at AndroidQToPath is preferred when the library
                        // supplied one, else the real path.
                        if (iSdkVersion > 28 && media.getAndroidQToPath() != null) {//安卓10及以上
                            photoError = Uri.fromFile(new File(media.getAndroidQToPath()));
                        } else {
                            photoError = Uri.fromFile(new File(media.getRealPath()));
                        }

                        File file = new File(photoError.getPath());
                        long lSize = 0;
                        try {
                            lSize = com.melrovo.common.PackageUtils.getFileSize(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A size of 0, whether from an empty file or from getFileSize throwing, is
                        // treated as no video.
                        if (lSize == 0) {
                            Toast.makeText(activity, "未获取到选择的视频", Toast.LENGTH_LONG).show();
                            resetFilePathCallback();
                            return;
                        }
                        // 3 * 1024 * 1024 = 3,145,728 bytes; smaller files go straight to the
                        // callback.
                        if (lSize < 3 * 1024 * 1024) { //小于3MB
                            Uri fileUri = photoError;
                            if (iSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                                singleFileCallback.onReceiveValue(fileUri);
                            } else {
                                filePathCallback.onReceiveValue(new Uri[]{fileUri});
                            }
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(fileUri);
                            activity.sendBroadcast(intent);
                        } else {//大于3MB进行压缩上传

                            // The output goes to the source folder, e.g. "/sdcard/DCIM/v.mp4"
                            // gives "/sdcard/DCIM/".
                            final String destinationPath = file.getPath().replace("/" + file.getName(), "/");
                            final File videoFile = file;
                            // The dialog cannot be cancelled and stays until message 701 or 702
                            // hides it; it is also stored in GlobarVar.
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setMessage("等待视频数据处理...");
                            progressDialog.setCancelable(false);
                            GlobarVar.progressDialog = progressDialog;
                            progressDialog.show();
                            try {
                                new Thread() {//压缩大于3MB的视频
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            // 按宽度720缩放
                                            float scaleRate2 = media.getWidth() / 720f;
                                            String result = SiliCompressor.with(SubWebViewActivity.this)
                                                    .compressVideo(videoFile.getPath(), destinationPath
                                                            , (int) (media.getWidth() / scaleRate2), (int) (media.getHeight() / scaleRate2), 1200000);
                                            Uri uri = null;
                                            if (result != null) {
                                                uri = Uri.fromFile(new File(result));
                                            }

                                            Message msg = new Message();
                                            // A null result path yields 702, so the page is told
                                            // about failure instead of getting a Uri.
                                            msg.what = uri != null ? 701 : 702;
                                            msg.obj = uri;
                                            GlobarVar.handler.sendMessage(msg);

                                        } catch (Exception e) {
                                            Message msg = new Message();
                                            msg.what = 702;
                                            GlobarVar.handler.sendMessage(msg);
                                        }

                                    }
                                }.start();

                            } catch (Exception e) {
                                progressDialog.hide();

                                Toast.makeText(activity, "视频处理失败，无法上传" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                        // Returning here skips the final delivery; small videos were answered
                        // above and large ones are answered by 701 or 702.
                        return;
                    } else {
                        // For images the compressed file comes first, then the Android Q copy,
                        // then the real path.
                        if (media.isCompressed()) {
                            photoError = Uri.fromFile(new File(media.getCompressPath()));
                        } else {
                            if (iSdkVersion > 28 && media.getAndroidQToPath() != null) {//安卓10及以上
                                photoError = Uri.fromFile(new File(media.getAndroidQToPath()));
                            } else {
                                photoError = Uri.fromFile(new File(media.getRealPath()));
                            }
                        }
                    }
                    // count only advances for images, since a video returns before this line.
                    results[count++] = photoError;
                    Log.i(logTag, "uri-路径:" + photoError.getPath());
                }

                // Below Lollipop picker results are not delivered, and the single callback is
                // answered with null.
                if (iSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(this, "Android版本太低，无法使用该功能", Toast.LENGTH_SHORT).show();
                    singleFileCallback.onReceiveValue(null);
                    break;
                }

                filePathCallback.onReceiveValue(results);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with ActivityStack, reads the "URL" extra and makes this the MessageHandler
        // callback before loading, so messages from background threads land in handleMessage.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_web_view);
        ActivityStack.getInstance().addActivity(this);
        activity = this;

        Intent intent = this.getIntent();
        url = intent.getStringExtra("URL");
        String preurl = intent.getStringExtra("URL");


        //微信初始化
        wxApi = WxShareHelper.getInstance(activity);
        //初始化消息处理器
        messageHandler = MessageHandler.getInstance();
        messageHandler.setCallback(this);
        GlobarVar.handler = messageHandler;

        // The WebView is set up before the refresh layout; onPageFinished, which uses the layout,
        // only runs once the page has loaded.
        initWebView(url);
        initSwipeRefresh();
        new AppChecker().check(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobarVar.handler.removeCallbacks(null);
        // Clears the global reference set in initWebView and removes this activity from
        // ActivityStack.
        GlobarVar.subWebView = null;
        ActivityStack.getInstance().finishActivity(activity);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; on the first page it returns result 201 with an
        // empty "cururl" and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
            String curl = webView.getUrl();
            if (curl != null && curl.contains("?")) {
                curl = curl.substring(0, curl.indexOf("?"));
            }
            if (webView.canGoBack()) {
                webView.goBack();// 返回上一个页面
                return true;
            } else {
                Intent data = new Intent();
                data.putExtra("cururl", "");
                setResult(201, data);
                ActivityStack.getInstance().finishActivity(activity);
                // Returning false leaves the key unhandled, so default back handling also runs.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All storage requests here use 101; after any answer the pending array callback gets
        // null, so the user opens the file input again.
        if (requestCode == 101) {
            Log.i(logTag, "onRequestPermissionsResult");
            PermissionUtils.isAllGranted(this, permissions, grantResults);
            resetFilePathCallback();
        }
    }
}

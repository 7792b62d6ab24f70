/*
 * Hosts the map page in an X5 WebView and decides where each navigation the page starts should go.
 * Same-site map URLs load in place, home URLs end this screen with result 202, and other same-site
 * pages open a sub-screen under request 201. Off-site or excluded URLs open a separate viewer, and
 * share, phone and download links are handled directly. It shares state with other screens through
 * GlobarVar: the WebView, the last finished URL and the MessageHandler. It reclaims these on
 * create and on return from request 201, so messages 301, 302, 202 and 401 reach handleMessage
 * here. Page file inputs go through showFileChooser and come back through onActivityResult, and
 * orientation readings feed the page's azimuth function.
 */
package com.melrovo.ldmap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.util.AppChecker;
import app.base.util.FileChooserUtils;
import app.base.util.WebEventSender;
import app.files.FileSelector;
import app.files.PermissionUtils;
import app.files.PicassoImageLoader;

import com.melrovo.common.ActivityStack;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.MessageHandler;
import com.melrovo.common.PackageUtils;
import com.melrovo.ldmap.wxapi.WxShareHelper;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MapViewActivity extends AppCompatActivity implements MapWebChromeClient.FileChooserListener, MessageHandler.MessageCallback, SensorEventListener {
    /**
     * Also published as GlobarVar.webView, so other code can drive this page.
     */
    private X5WebView webView = null;
    private WxShareHelper wxHelper;
    private MessageHandler handler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Filled from the "URL" intent extra in onCreate; it is null if the extra is absent.
     */
    private String url = "";

    /**
     * Pending file-input callback from the page. It is answered with URIs or null in
     * onActivityResult, or with null by clearFileCallback, and then set to null.
     */
    private ValueCallback<Uri[]> fileCallback;
    private Intent fileChooserIntent;
    private String logTag = "MapViewActivity";
    /**
     * Same object as this, set in onCreate; the anonymous clients and listeners use it as their
     * Context.
     */
    private MapViewActivity activity;

    private SensorManager sensorManager;
    private Sensor orientationSensor;

    /**
     * The view is published globally before the event is sent and the clients are installed.
     * loadUrl comes last so the bridge, download listener and both clients are in place for the
     * first page event.
     */
    private void initWebView(String url) {
        GlobarVar.webView = webView = (X5WebView) findViewById(R.id.mapWeb);
        WebEventSender.send(this.activity, "clear_mapWebview");

        webView.setDrawingCacheEnabled(true);
        // Page scripts reach JavaScriptinterface under the global name Ldmap_app.
        webView.addJavascriptInterface(new JavaScriptinterface(this.activity), "Ldmap_app");
        webView.setDownloadListener(new WebDownloadListener(this.activity));
        webView.setWebChromeClient(new MapWebChromeClient(this.activity)); //当前页面进行设置
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    /**
     * Created lazily on the first page start and then reused for every later load.
     */
    private ProgressDialog loadingDialog;
    private WebViewClient webViewClient = new WebViewClient() {
        //开始加载网页时触发，在这里显示加载对话框
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(activity);
                // The close button has no action of its own; pressing it still dismisses the
                // dialog, as dialog buttons do by default.
                loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                loadingDialog.setMessage("正在努力加载页面");
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {  //网页加载完成
            super.onPageFinished(webView, url);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            loadingDialog.dismiss();    //关闭dialog
            //保存当前URL
            GlobarVar.URL = url;

            int si = 0;
            if (url.indexOf("?") == -1)
                si = url.length();
            else
                si = url.indexOf("?");
            String currenturl = url.substring(0, si);
            // Pull-to-refresh is turned on only while the finished page is in
            // GlobarVar.refreshableUrls.
            if (PackageUtils.containsUrl(GlobarVar.refreshableUrls, currenturl)) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.i("should-url", url);
            String currenturl = url;
            // The query is stripped only when "?" is past the first character.
            if (url.indexOf("?") > 0) {
                currenturl = url.substring(0, url.indexOf("?"));
            }
            // 分享到微信
            if (url.contains("weixinshare")) {
                if (!PackageUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String webUrl = URLDecoder.decode(url, "UTF-8");
                        // Takes the decoded text between the first and a possible second "title=".
                        // This text must be the JSON that shareToWeChat parses. With no "title="
                        // the index throws, and the catch shows the failure toast.
                        String shareTitle = webUrl.split("title=")[1];
                        shareToWeChat(shareTitle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "微信唤起失败", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }

            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            if (currenturl.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "唤起电话簿失败", Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (isSiteHost(url) && currenturl.contains("user_file") && url.contains("?download=download")) {
                try {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    // Without storage permission the request is made and nothing is downloaded, so
                    // the link has to be tapped again after granting.
                    if (!PermissionUtils.hasAllPermissions(activity, perms)) {
                        // 请求权限
                        PermissionUtils.requestPermissions(activity, 101, perms);
                    } else {
                        // Cuts off the last 18 characters, the length of "?download=download". For
                        // example, .../user_file/a.pdf?download=download gives a.pdf.
                        String filename = url.substring(url.lastIndexOf("/") + 1, url.length() - 18);  //获取下载文件名称
                        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        // DownloadManager saves the file under the public Downloads folder, in
                        // geoapp/maps/download_files.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "geoapp/maps/download_files/" + filename);
                        Toast.makeText(activity, "文件正下载至\"geoapp/maps/download_files/\"文件夹下", Toast.LENGTH_LONG).show();
                        downloadManager.enqueue(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "下载文件失败", Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (isSiteHost(url) && !url.contains("ldmap_app_open=1") && !(currenturl.contains("panoramic") && currenturl.contains("pano.html")) && !currenturl.contains("personvip.html")) {
                if (PackageUtils.containsUrl(GlobarVar.mapUrls, currenturl)) {
                    // Map URLs stay in this WebView.
                    return false;
                } else if (PackageUtils.containsUrl(GlobarVar.homeUrls, currenturl)) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("cururl", url);
                        // Result 202 with "cururl" tells the caller which URL to show. The same
                        // extra is read in onActivityResult when a sub-screen returns.
                        setResult(202, intent);
                        //结束当前Activity
                        ActivityStack.getInstance().finishActivity(activity);
                    } catch (Exception e) {
                        Toast.makeText(activity, "返回主页", Toast.LENGTH_LONG).show();
                    }
                    return true;
                } else {
                    try {
                        Intent thirdActivityIntent = new Intent();
                        thirdActivityIntent.setClass(activity, SubWebViewActivity.class);
                        thirdActivityIntent.putExtra("URL", url);
                        // Request 201 makes onActivityResult reclaim the shared handler and decide
                        // whether to reload when the sub-screen returns.
                        startActivityForResult(thirdActivityIntent, 201);
                    } catch (Exception e) {
                        Toast.makeText(activity, "打开分支页面失败", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            } else {
                // Off-site URLs and the excluded same-site pages open in WebViewActivity, and no
                // result is expected back.
                try {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "打开第三方页面失败", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }
    };

    /**
     * A URL with no host, such as an opaque scheme, is not a site URL. The first host is compared
     * ignoring case and the others exactly; the last is the host of GlobarVar.BaseHost.
     */
    private static boolean isSiteHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        return host.equalsIgnoreCase("www.atlas-site.example") || host.equals("10.1.101.46")
                || host.equals(Uri.parse(GlobarVar.BaseHost).getHost());
    }

    /**
     * The parameter holds JSON text with title, description, url, img_url and type. A missing key
     * or a non-numeric type throws, is caught and logged, and nothing is shared.
     */
    private void shareToWeChat(String url) {
        if (url == "") return;
        final String imgUrl;
        try {
            JSONObject obj = new JSONObject(url);
            final String shareTitle = obj.getString("title");
            final String shareMessage = obj.getString("description");
            final String shareUrl = obj.getString("url");
            imgUrl = obj.getString("img_url");
            // The type arrives as a string but is stored as an Integer, because handleMessage casts
            // share_type back to Integer.
            final int shareType = Integer.parseInt(obj.getString("type"));

            // The keys must match those read by handleMessage case 401; img_url is stored but that
            // case does not read it.
            final HashMap shareData = new HashMap();
            shareData.put("title", shareTitle);
            shareData.put("content", shareMessage);
            shareData.put("url_wx", shareUrl);
            shareData.put("img_url", imgUrl);
            shareData.put("share_type", shareType);

            Log.i("WeChartShare", "img_url" + imgUrl);
            // The image is loaded off the calling thread. The share itself is sent as message 401,
            // so it runs in handleMessage on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If loading the bitmap throws, message 401 is never sent, so no share
                        // happens.
                        Bitmap imgBmp = PackageUtils.loadBitmap(activity, imgUrl);
                        Log.i("WeChartShare", "pic" + imgBmp);
                        shareData.put("pic", imgBmp);
                        Message msg = new Message();
                        msg.what = 401;
                        msg.obj = shareData;
                        // The message goes to whatever callback GlobarVar.handler holds when it
                        // arrives.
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

    // 初始化下拉刷新
    private void initRefreshLayout() {
        // A refresh reloads the last finished page (GlobarVar.URL), not the URL this screen opened
        // with. The spinner is hidden at once instead of waiting for the load.
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {   //刷新中
            @Override
            public void onRefresh() {
                Log.i("refreshurl-ref", GlobarVar.URL);
                webView.loadUrl(GlobarVar.URL);
                refreshLayout.setRefreshing(false);
            }
        });
        // Stays off until onPageFinished sees a refreshable URL.
        refreshLayout.setEnabled(false);    // 禁用下拉刷新
    }

    //释放Callback对象
    private void clearFileCallback() {
        // Answering null tells the WebView the choice was cancelled. Clearing the field stops a
        // second answer.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(logTag, "onActivityResult-requestCode:" + requestCode);
        // 选择器(188)和系统文件选择(3)的结果交给网页
        if ((requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == 3) && fileCallback != null) {
            FileSelector selector = new FileSelector(this);
            fileCallback.onReceiveValue(resultCode != RESULT_OK || intent == null ? null
                    : requestCode == PictureConfig.CHOOSE_REQUEST ? selector.mediaUris(intent) : selector.parseUris(intent));
            fileCallback = null;
        }
        // Return from a SubWebViewActivity started in shouldOverrideUrlLoading.
        if (requestCode == 201) {
            try {
                // Reclaim the shared WebView reference and message listener before anything else,
                // so later messages reach handleMessage here. This happens even when the intent is
                // null.
                GlobarVar.webView = webView;
                MessageHandler msghand = MessageHandler.getInstance();
                msghand.setCallback(MapViewActivity.this);
                handler = msghand;
                GlobarVar.handler = handler;

                // A null intent leaves the current page as it is.
                if (intent == null) return;
                final String cur_url = intent.getStringExtra("cururl");
                GlobarVar.URL = cur_url;
                // Here "before" is the URL returned by the sub-screen and "after" is the URL this
                // WebView still shows.
                String beforeUrl = webView.getUrl();

                Uri beforeUri = Uri.parse(cur_url);
                Uri afterUri = Uri.parse(beforeUrl);
                Log.i("URI-getScheme:", "" + afterUri.getScheme());
                Log.i("URI-getHost:", "" + afterUri.getHost());
                Log.i("URI-getPort:", "" + afterUri.getPort());
                Log.i("URI-getPath:", "" + afterUri.getPath());
                Log.i("URI-getQuery:", "" + afterUri.getQuery());
                Log.i("URI-getFragment:", "" + afterUri.getFragment());
                // Adding the value to "" turns a missing part into the text "null", so two URLs
                // that both lack a query compare equal.
                String beforePath = "" + beforeUri.getPath();
                String beforeQuery = "" + beforeUri.getQuery();
                String afterPath = "" + afterUri.getPath();
                String afterQuery = "" + afterUri.getQuery();

                // If the returned path is a home URL, it is passed up with 202 and this screen
                // also finishes, so the chain of screens unwinds toward home.
                if (PackageUtils.containsUrl(GlobarVar.homeUrls, beforePath)) {
                    try {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("cururl", cur_url);
                        setResult(202, backIntent);
                        //结束当前Activity
                        ActivityStack.getInstance().finishActivity(activity);
                    } catch (Exception e) {
                        Toast.makeText(activity, "返回主页", Toast.LENGTH_LONG).show();
                    }
                } else if (beforePath.equals(afterPath) && beforeQuery.equals(afterQuery)) {
                    Log.i("MapView", "app_map_refresh");
                    webView.loadUrl("javascript:app_map_refresh()");
                } else {
                    Log.i("MapView", "reloadUrl");
                    // Otherwise the returned URL, already saved in GlobarVar.URL, is loaded.
                    webView.loadUrl(GlobarVar.URL);
                }
            } catch (Exception e) {
                // Any failure falls back to loading GlobarVar.URL.
                webView.loadUrl(GlobarVar.URL);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean showFileChooser
            (WebView webView, ValueCallback<Uri[]> fileCallback, WebChromeClient.FileChooserParams params) {
        // Stored first so that whichever path follows can answer it.
        this.fileCallback = fileCallback;
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without storage permission a request is made and true is still returned.
        // onRequestPermissionsResult then answers the callback with null, so the user has to pick
        // again.
        if (!PermissionUtils.hasAllPermissions(activity, perms)) {
            // 请求权限
            PermissionUtils.requestPermissions(activity, 101, perms);
            return true;
        } else {
            /*
             * params: boolean isCaptureEnabled	当前选择模式是否应启用捕获
             * CharSequence getTitle	要使用的选择器的可选标题
             * String[] getAcceptTypes
             * String getFilenameHint
             * Intent createIntent
             */
            String acptype = "";
            for (int i = 0; i < params.getAcceptTypes().length; ++i) {
                acptype += params.getAcceptTypes()[i] + ",";
            }
            // Only the first accept type decides which picker opens.
            showImageSelectOptions(params.getAcceptTypes()[0]);
            return true;
        }

    }

    /**
     * 根据不同的acceptTypes打开对应的选择界面
     * //@param acceptTypes 图片、音频、视频 文件
     */
    public void showImageSelectOptions(String acceptTypes) {
        Log.i("showImageSelectOptions", "" + acceptTypes);
        if (acceptTypes.contains("pano")) {
            PictureSelector imgSelector = PictureSelector.create(activity);
            PictureSelectionModel imgselActive = imgSelector.openGallery(PictureMimeType.ofImage());
            imgselActive.imageEngine(PicassoImageLoader.getInstance());
            imgselActive.isWeChatStyle(true);
            imgselActive.isUseCustomCamera(false);
            imgselActive.setOutputCameraPath(FileChooserUtils.getStorageDir(getApplicationContext()));
            // Minimum and maximum are both 1, so exactly one image is chosen, with no camera and
            // no compression.
            imgselActive.maxSelectNum(1);
            imgselActive.minSelectNum(1);
            imgselActive.imageSpanCount(4);
            imgselActive.isEnableCrop(false);
            imgselActive.setLanguage(-1);
            imgselActive.isCompress(false);
            imgselActive.selectionMode(1);
            imgselActive.isSingleDirectReturn(false);
            imgselActive.isPreviewImage(true);
            imgselActive.isCamera(false);
            imgselActive.isZoomAnim(true);
            imgselActive.isGif(false);
            imgselActive.isMaxSelectEnabledMask(false);

            // The result comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
            imgselActive.forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (acceptTypes.contains("image")) {
            // 获取图片资源
            PictureSelector imgSelector = PictureSelector.create(activity);
            PictureSelectionModel imgselActive = imgSelector.openGallery(PictureMimeType.ofImage());
            imgselActive.imageEngine(PicassoImageLoader.getInstance());
            imgselActive.isWeChatStyle(true);
            imgselActive.isUseCustomCamera(false);
            imgselActive.setOutputCameraPath(FileChooserUtils.getStorageDir(getApplicationContext()));
            imgselActive.maxSelectNum(10);
            imgselActive.minSelectNum(1);
            imgselActive.imageSpanCount(4);
            imgselActive.isEnableCrop(false);
            imgselActive.setLanguage(-1);
            imgselActive.isCompress(true);
            // Naming the capture after the current time in milliseconds gives each photo a
            // distinct file name.
            imgselActive.cameraFileName(System.currentTimeMillis() + ".jpg");
            imgselActive.selectionMode(2);
            imgselActive.isPreviewImage(true);
            imgselActive.minimumCompressSize(100);
            imgselActive.isCamera(true);
            imgselActive.isZoomAnim(true);
            imgselActive.isMaxSelectEnabledMask(true);
            imgselActive.isAndroidQTransform(true);
            imgselActive.forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (acceptTypes.contains("video")) {   //只加载视频
            PictureSelector imgSelector = PictureSelector.create(activity);
            PictureSelectionModel imgselActive = imgSelector.openGallery(PictureMimeType.ofVideo());
            imgselActive.imageEngine(PicassoImageLoader.getInstance());
            imgselActive.isWeChatStyle(true);
            imgselActive.isUseCustomCamera(false);
            imgselActive.isPreviewVideo(true);
            imgselActive.cameraFileName(System.currentTimeMillis() + ".mp4");
            imgselActive.maxVideoSelectNum(1);
            // Gallery clips may run 1 to 16 seconds, while camera recording is capped at 15
            // seconds.
            imgselActive.videoMaxSecond(16);
            imgselActive.videoMinSecond(1);
            imgselActive.recordVideoSecond(15);
            imgselActive.videoQuality(1);
            imgselActive.isCamera(true);
            imgselActive.isMaxSelectEnabledMask(true);
            imgselActive.isAndroidQTransform(true);
            imgselActive.minimumCompressSize(10000);
            imgselActive.forResult(PictureConfig.CHOOSE_REQUEST);

        } else {
            // This branch checks read permission only. Without it the user is told, the callback
            // is answered with null, and both storage permissions are requested.
            if (!PermissionUtils.hasAllPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                Toast.makeText(activity, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                clearFileCallback();
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionUtils.requestPermissions(activity, 101, perms);
            } else {
                try {
                    fileChooserIntent = FileChooserUtils.createChooserIntent();  //System File Chooser
                    // Request code 3 routes the chosen files back through onActivityResult.
                    startActivityForResult(fileChooserIntent, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "请去\"设置\"中开启本应用的文件管理器访问权限", Toast.LENGTH_SHORT).show();
                    // If the chooser cannot start, the page still gets a null answer.
                    clearFileCallback();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        ActivityStack.getInstance().addActivity(this);
        this.activity = this;
        Intent intent = getIntent();
        this.url = intent.getStringExtra("URL"); //获取分支URL
        url = intent.getStringExtra("URL");

        wxHelper = WxShareHelper.getInstance(activity);

        MessageHandler msghand = MessageHandler.getInstance();
        msghand.setCallback(MapViewActivity.this);  //消息处理类
        handler = msghand;
        GlobarVar.handler = handler;
        initWebView(url);
        initRefreshLayout();

        // 初始化传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees. Updates arrive at UI rate
        // until this screen is destroyed.
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);

        AppChecker m = new AppChecker();
        m.check(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobarVar.handler.removeCallbacks(null);
        sensorManager.unregisterListener(this);
        //结束当前Activity
        ActivityStack.getInstance().finishActivity(activity);

    }

    //重写onKeyDown，返回键交给网页路由执行后退操作。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes this screen directly. Message 301 makes handleMessage run the page
        // router's goback script.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Message msg = new Message();
            msg.what = 301;
            msg.obj = "javascript: plugins.router.goback(); ";
            GlobarVar.handler.sendMessage(msg);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            Log.i(logTag, "onRequestPermissionsResult");
            PermissionUtils.isAllGranted(this, permissions, grantResults);
            clearFileCallback();
            SharedPreferences sp = getSharedPreferences("GlobarVar", Context.MODE_PRIVATE);
            // A PermissionAction of "FirstOpentMap" marks a request made when the map first
            // opened.
            if (sp.getString("PermissionAction", "").equals("FirstOpentMap")) {
                boolean is_granted = true;
                String[] locationPerms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                for (int i = 0; i < permissions.length; i++) {
                    Log.i("ReqPerm-FirstOpentMap", permissions[i] + "|" + grantResults[i]);
                    // A grant result of 0 means granted. Only a denied location permission blocks
                    // centering; other permissions in the result are ignored.
                    if ((permissions[i].equals(locationPerms[0]) || permissions[i].equals(locationPerms[1])) && grantResults[i] != 0) {
                        is_granted = false;
                        break;
                    }
                }
                if (is_granted) {
                    // The guard skips the call when the page defines no center_and_zoom_to.
                    webView.loadUrl("javascript:if(center_and_zoom_to != undefined) center_and_zoom_to()");
                }
                // commit writes synchronously, so the flag is reset before any later check reads
                // it.
                sp.edit().putString("PermissionAction", "").commit();   //重置PermissionAction属性
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i("handlemsg-mapview", "what:" + msg.what);
        switch (msg.what) {
            case 302:
                WebEventSender.send(activity, "clear_mapWebview");
                webView.loadUrl(GlobarVar.URL);
                break;
            case 301:
                webView.loadUrl(msg.obj.toString());
                break;
            case 202:
                Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 401:
                HashMap data = (HashMap) msg.obj;
                String shareTitle = (String) data.get("title");
                String shareMessage = (String) data.get("content");
                String shareUrl = (String) data.get("url_wx");
                Bitmap pic = (Bitmap) data.get("pic");
                WxShareHelper.WxShareMessage msg_sh = wxHelper.createShareMessage(shareTitle, shareMessage, shareUrl, pic);
                // share_type was stored as an Integer in shareToWeChat, so this cast holds.
                wxHelper.share(msg_sh, (Integer) data.get("share_type"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // The preference file is named by GlobarVar.UserID and is read on every sensor event;
            // a missing CircleShow counts as off.
            SharedPreferences mySharedPreferences = getSharedPreferences(GlobarVar.UserID, Activity.MODE_PRIVATE);
            boolean CircleShow = mySharedPreferences.getBoolean("CircleShow", false);
            if (CircleShow) {
                // 方位角保留两位小数
                float x = Math.round(sensorEvent.values[0] * 100) / 100.0f;
                // When GlobarVar.packageInfo.versionCode is 60 or less, UpdateAzimuth is called
                // without the plugins guard.
                if (GlobarVar.packageInfo.versionCode <= 60) {
                    webView.loadUrl("javascript:UpdateAzimuth(" + x + ")");
                } else {
                    webView.loadUrl("javascript:if(plugins!=undefined && plugins.anno_ctrl!=undefined) { UpdateAzimuth(" + x + ") }");
                }
            }
        } catch (Exception e) {
            // On any failure an empty string is passed to UpdateAzimuth instead of an angle.
            webView.loadUrl("javascript:UpdateAzimuth('')");
            Log.e("onSensorChanged", e.getMessage());
        }
    }
}

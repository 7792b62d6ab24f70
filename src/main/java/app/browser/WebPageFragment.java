/*
 * Hosts one WebView page inside a fragment whose page kind (fid) comes from the "FID" argument,
 * and routes every navigation the page attempts through shouldHandleUri. Links whose kind matches
 * this fragment load in place. Other in-app pages, off-site links and links carrying
 * ldmap_app_open=1 are posted to AppConfig.handler as message 800 with a page id. ldmapapp: links
 * start a WeChat share or a download, and other schemes launch outside apps. A static
 * pendingValues map, shared by all instances, carries a "target_url" that is consumed once, either
 * when the view is created or when the fragment is shown again.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrovo.ldmap.entity.WXShareInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melrovo.ldmap.R;

import jsbridge.JsBridge;
import app.config.AppConfig;
import app.files.BitmapLoader;
import app.files.FileDownloader;
import app.files.JsonUtils;
import app.files.PermissionUtils;
import app.files.PreferenceStore;
import app.files.StringUtil;
import app.files.ThemeUtil;
import app.webview.WebViewChromeClient;

import java.util.HashMap;

/**
 *  页面加载类
 */
public class WebPageFragment extends BaseFragment {

    /**
     * Page kind read from the arguments in onCreate; it picks the cache mode, the in-place refresh
     * script, the back behaviour and whether a URL belongs to this fragment.
     */
    private int fid;
    private String logTag;
    private Context context;
    private WebView webView;
    private WebViewChromeClient chromeClient;
    /**
     * Static, so one map is shared by every instance; each newInstance call replaces it with an
     * empty map, dropping any value put before.
     */
    private static HashMap<String, Object> pendingValues;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when clearWebCache runs before the WebView exists; initWebView then clears the cache and
     * resets the flag.
     */
    private boolean clearCacheOnLoad = false;
    /**
     * Last URL this fragment loaded or accepted; used by pull-to-refresh, by "reload" and by the
     * same-URL check in onHiddenChanged.
     */
    private Uri currentUri;
    /**
     * True from onPageStarted until onPageLoadFinished has handled the load, so the finish work
     * runs once per start.
     */
    private boolean pageLoading = false;
    /**
     * Reset on every page start and set only by main-frame errors, so it reflects the latest
     * top-level load.
     */
    private boolean loadError = false;
    /**
     * Time of the last back press on the home page, in milliseconds, used for the double-press
     * exit.
     */
    private long lastBackTime = 0;


    private void sendWeixinShare(final String jsonshare) {
        if ("".equals(jsonshare))
            return;
        try {
            final WXShareInfo shareInfo = JsonUtils.fromJson(jsonshare, WXShareInfo.class);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapLoader bitmapUtil = new BitmapLoader(context);
                        try {
                            // If the thumbnail fails, a toast is shown on the UI thread but the
                            // share message is still posted, without a picture.
                            shareInfo.pictureResource = bitmapUtil.loadBitmap(shareInfo.img_url);
                        } catch (Exception ex2) {
                            com.luck.picture.lib.thread.PictureThreadUtils.runOnUiThread(() -> Toast.makeText(context, "获取缩略图:" + ex2.getMessage(), Toast.LENGTH_LONG).show());
                        }
                        // Message 401 hands the parsed share info to AppConfig.handler.
                        Message msg3 = new Message();
                        msg3.what = 401;
                        msg3.obj = shareInfo;
                        AppConfig.handler.sendMessage(msg3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理应用协议
     *
     * @param uri 协议Uri
     */
    private void handleAppScheme(Uri uri) {
        String action = uri.getHost();
        //处理微信分享
        if (action.equals("weixinshare")) {
            // Checks that WeChat is installed first, so nothing is parsed or downloaded when it is
            // missing.
            if (!WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true).isWXAppInstalled()) {
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                sendWeixinShare(uri.getQuery());
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, "微信唤起失败", Toast.LENGTH_LONG).show();
            }
        }
        //下载文件
        if (action.equals("downloadfile")) {

            // Both values come from query parameters; a missing url stops here, while a missing
            // title is passed on as null.
            String downloadUrl = uri.getQueryParameter("url");
            String downname = uri.getQueryParameter("title");
            if(downloadUrl==null)
                return;

            FileDownloader downloader = new FileDownloader(context);
            // The callbacks may arrive off the UI thread, so the toasts are posted through
            // runOnUiThread; progress is only logged.
            downloader.download(downloadUrl,downname, new FileDownloader.DownloadListener() {

                @Override
                public void onSuccess(String savePath) {
                    Log.d("Download", "下载成功，文件路径: " + savePath);
                    com.luck.picture.lib.thread.PictureThreadUtils.runOnUiThread(() -> showSuccess());
                }

                @Override
                public void onError(Exception e) {
                    Log.e("Download", "下载失败: " + e.getMessage());
                    com.luck.picture.lib.thread.PictureThreadUtils.runOnUiThread(() -> showError(e));
                }

                @Override
                public void onProgress(int progress) {
                    Log.d("Download", "当前进度: " + progress + "%");
                }

                // 主线程方法
                private void showSuccess() {
                    Toast.makeText(context, "下载成功！文件已保存到 Download 目录", Toast.LENGTH_LONG).show();
                }

                private void showError(Exception e) {
                    Toast.makeText(context, "下载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 主页再次点击退出本应用
     */
    private void exitOnDoubleBack() {
        // A press more than 2000 ms after the previous one only warns and records the time. A
        // second press within that window, for example 1500 ms later, ends the process.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            Toast.makeText(context, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_root);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads currentUri rather than calling WebView.reload. It stops
                // the spinner at once, without waiting for the page.
                if (currentUri != null) {
                    Log.i("refreshurl-ref", currentUri.toString());
                    webView.loadUrl(currentUri.toString());
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * 初始化和初始化webview相关设置
     */
    private void initWebView(View rootView) {
        // Settings and clients are set before any load, and a cache clear deferred by
        // clearWebCache is applied here once the WebView exists.
        webView = rootView.findViewById(R.id.main_webview);
        configureWebSettings();
        //绘图缓存
        webView.setDrawingCacheEnabled(true);

        //添加JS对象
        webView.addJavascriptInterface(new JsBridge(context), "Ldmap_app");

        // The chrome client keeps a reference to this fragment; deliverActivityResult forwards
        // results to it, so that method needs this to have run.
        chromeClient = new WebViewChromeClient(context, this);
        webView.setWebChromeClient(chromeClient);
        // PageClient sends every link through shouldHandleUri and tracks the start, error and load
        // state.
        webView.setWebViewClient(new PageClient());
        if (clearCacheOnLoad) {
            webView.clearCache(true); // 清除缓存
            clearCacheOnLoad = false;
        }

    }

    /**
     * Called from initWebView before any page is loaded.
     */
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);

        // 缓存管理
        if (fid == 6) {
            // Page kind 6 always goes to the network; other kinds use a cached copy whenever one
            // exists, even an expired one.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);

        // 文件访问权限
        settings.setAllowFileAccess(true);
        // File access is on for the WebView, but pages loaded from file URLs may not read other
        // files or other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        // 混合内容设置
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Stores the fid in the arguments so that onCreate can read it again after recreation, and
     * resets the shared pendingValues map.
     */
    public static WebPageFragment newInstance(final int fid) {
        WebPageFragment fragment = new WebPageFragment();
        pendingValues = new HashMap<>();
        Bundle args = new Bundle();
        args.putInt("FID", fid);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Returns true when the WebView must not load the URL itself. It returns false only for
     * http(s) links that map to this fragment's page kind.
     */
    private boolean shouldHandleUri(Uri urlparse) {
        String scheme = urlparse.getScheme();
        // ldmapapp: links never reach the network; their host picks the action.
        if (scheme.equals("ldmapapp")) {
            handleAppScheme(urlparse);
            return true;
        }
        //处理网页链接 站外链接或要求单独打开的链接交给主活动处理
        if (scheme.equals("http") || scheme.equals("https")) {
            // By Java precedence this reads (not under baseUrl AND not a hostUrl link containing
            // /bbs/) OR contains ldmap_app_open=1. For example, an off-site https page gives true
            // and is sent with id 98, while a baseUrl page without the flag falls through.
            if (!urlparse.toString().startsWith(AppConfig.baseUrl) & !(urlparse.toString().startsWith(AppConfig.hostUrl + "/") && urlparse.toString().contains("/bbs/")) || urlparse.toString().indexOf("ldmap_app_open=1") >= 0) {
                sendPageState(98, urlparse);
                return true;
            }
            //解析链接对应的页面
            int fid = PageTypes.pageTypeFromUri(urlparse);
            if (fid == this.fid) {
                //本页面的链接 记录地址后由本webview加载
                this.currentUri = urlparse;
                return false;
            } else
                sendPageState(fid, urlparse);
            return true;
        } else {
            // Any other scheme goes to handleExternalScheme; schemes it doesn't list do nothing
            // but are still kept out of the WebView.
            handleExternalScheme(scheme, urlparse);
            return true;
        }
    }

    /**
     * 设置屏幕方向
     */
    private void setOrientationFor(int fid, Uri urlpartse) {
        // 10 and 1 are the platform's full-sensor and portrait orientation values. Rotation is
        // allowed only when landscape is enabled, for kinds 4 or 7 whose last path segment is
        // listed in AppConfig.landscapeResources; everything else is forced to portrait.
        Activity activity = (Activity) context;
        String lastSegment = urlpartse != null ? urlpartse.getLastPathSegment() : "";

        if (AppConfig.landscapeEnabled) {
            if ((fid == 4 || fid == 7) && StringUtil.contains(AppConfig.landscapeResources, lastSegment)) {
                if (activity != null)
                    activity.setRequestedOrientation(10);
            } else {
                if (activity != null)
                    activity.setRequestedOrientation(1);
            }
        } else {
            if (activity != null)
                activity.setRequestedOrientation(1);
        }
    }

    /**
     * 处理更改顶部颜色
     */
    private void showPageTip(final Uri uri) {

        // Only the last path segment picks the colour, so folders and query strings don't matter;
        // a null uri gets the default colour.
        String url = uri != null ? uri.getLastPathSegment() : "";
        if (url.equals("user.html") || url.equals("user_edit.html") || url.equals("invoice.html")) {
            ThemeUtil.setStatusBarColor((Activity) context, R.color.user);
            ThemeUtil.setStatusBarDarkMode((Activity) context, true);
        } else if (url.equals("invite.html")) {
            ThemeUtil.setStatusBarColor((Activity) context, R.color.dark);
            ThemeUtil.setStatusBarDarkMode((Activity) context, true);

        } else if (url.equals("costAlipay.aspx")) {
            ThemeUtil.setStatusBarColor((Activity) context, R.color.shop);
            ThemeUtil.setStatusBarDarkMode((Activity) context, true);

        } else {
            ThemeUtil.setStatusBarColor((Activity) context, R.color.record);
            ThemeUtil.setStatusBarDarkMode((Activity) context, true);

        }
    }

    /**
     * Applies the orientation for the target page first, then posts message 800 with the page id
     * in arg1 and the full URL in obj.
     */
    private void sendPageState(int fid, Uri urlparse) {
        setOrientationFor(fid, urlparse);

        Message msg3 = Message.obtain();
        msg3.what = 800;
        msg3.arg1 = fid;
        msg3.obj = urlparse.toString();
        AppConfig.handler.sendMessage(msg3);
    }

    private void handleExternalScheme(String scheme, Uri uri) {

        if (scheme.equals("tel")) {
            // Without CALL_PHONE, the tel URI is saved under a preference key and the permission
            // is requested, but no dial starts here. With the permission, the dialer opens through
            // ACTION_DIAL.
            String[] phonePermission = {Manifest.permission.CALL_PHONE};
            if (!PermissionUtils.hasAllPermissions((Activity) context, phonePermission)) {
                PreferenceStore.putString(context, "Permission_Call_Phone_value", uri.toString());
                PermissionUtils.requestPermissions((Activity) context, PermissionUtils.requestCodeThird, phonePermission);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "唤起电话簿失败", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Each app scheme opens with ACTION_VIEW; the catch covers the case where no installed app
        // accepts it.
        if (scheme.equals("mqqwpa") || scheme.equals("mqq")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "未检测到QQ，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        if (scheme.equals("alipays")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "未检测到支付宝，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        if (scheme.equals("weixin")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "未检测到微信，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        if (scheme.equals("bilibili")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "未检测到bilibili，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 外部刷新当前页面 隐藏对用户的影响 在这里处理
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            Log.i(logTag + "-onHiddenChanged", hidden + "");

            // Nothing happens on hide; all the work below runs when the fragment becomes visible.
            if (hidden) {
                return;
            }

            // With no pending target, only the status bar colour is reapplied for the current
            // page.
            if(!pendingValues.containsKey("target_url"))
            {

                showPageTip(currentUri);
                return;
            }

            String targeturl = pendingValues.get("target_url").toString();
            // "reload" clears the cache and reloads currentUri.
            if (targeturl.equals("reload")) {
                loadPage(targeturl);
            } else if (fid != 7)
            {
                // For every kind except 7, a target equal to the current URL refreshes data in
                // place through a page function instead of reloading; for example, kind 3 runs
                // UpdateMapInfo(). Kinds other than 2 to 5 leave js empty, so nothing runs. Kind 7
                // always reloads.
                if (currentUri != null && currentUri.toString().equals(targeturl)) {

                    String js = "";
                    if (fid == 2)
                        js = "UpdateUserInfo()";

                    if (fid == 3)
                        js = "UpdateMapInfo()";

                    if (fid == 4)
                        js = "app_map_refresh()";

                    if (fid == 5)
                        js = "LoadUserInfo()";
                    // The call is wrapped in a try/catch inside the page, so a missing function
                    // only logs to the console.
                    if (!js.isEmpty())
                        runJavascript("(function AppFunc_RefreshPage(){" +
                                "    try{ " + js + "" +
                                "    }catch(error){ console.log(error.message); }})()");
                } else {
                    loadPage(targeturl);
                }
            } else {
                loadPage(targeturl);
            }
            //target_url这个值只使用一次
            showPageTip(currentUri);
            // Removed after use, so the next show does not repeat the load.
            pendingValues.remove("target_url");
        } catch (Exception ex) {
            // Any exception is logged together with the hidden flag and is not rethrown.
            String msg = hidden + "|" + ex.getMessage();
            Log.e(logTag + "onHiddenChanged-error", msg);
        }
    }

    /**
     * 处理返回事件 主页再按一次退出 其他页面交给网页处理回退
     */
    @Override
    public void onBackPressed() {
        //判断页面 如果是主页 再按一次退出程序
        if (fid == 2) {
            // Page kind 2 treats back as the double-press exit.
            exitOnDoubleBack();
        } else {

            // Tries the page's goback(), then plugins.router.goback(), then the Ldmap_app bridge's
            // webViewBack; each is tried only if the one before it throws.
            String js = "(function AppFunc_goback(){    try{        goback();    }catch{        try{             plugins.router.goback();        }catch{             if(Ldmap_app && Ldmap_app.webViewBack)                 Ldmap_app.webViewBack()         }    }})()";
            runJavascript(js);
        }

    }


    @Override
    public void clearWebCache() {
        // If the WebView isn't built yet, the clear is deferred to initWebView.
        if (webView != null) {
            webView.clearCache(true); // 清除缓存
        } else {
            clearCacheOnLoad = true; // 设置标志以便稍后清除缓存
        }

    }

    @Override
    public void clearPage() {
        if (webView != null) {
            // Resetting currentUri makes pull-to-refresh do nothing until a new page is recorded.
            currentUri = null;
            webView.loadUrl(null);
            Log.i(logTag, "clearpage");
        }
    }


    @Override
    public void runJavascript(String javascriptCommand) {
        // Empty commands and calls made before the view exists are ignored; the code runs in the
        // current page through a javascript: URL.
        if (!javascriptCommand.isEmpty() && webView != null)
            webView.loadUrl("javascript:" + javascriptCommand);
    }

    //加载地址 reload时清除缓存后重新加载当前页面
    @Override
    public void loadPage(String url) {
        // Empty URLs and calls made before the view exists are ignored.
        if (!url.isEmpty() && webView != null) {
            // "reload" depends on currentUri having been set by an earlier load.
            if (url.equals("reload")) {
                clearWebCache();
                webView.loadUrl(currentUri.toString());
            } else {
                // Any other URL becomes currentUri before it is loaded.
                currentUri = Uri.parse(url);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Only reapplies the orientation for the current page; nothing is reloaded.
        setOrientationFor(fid, currentUri);//切换全屏设置
    }

    /**
     * 优先处理本webview回退 自身无法后退时发送消息
     */
    @Override
    public void goBack() {
        // When the WebView has no history left, message 800 is posted with arg1 -1 and no URL.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Message msg = Message.obtain();
            msg.what = 800;
            msg.arg1 = -1;
            AppConfig.handler.sendMessage(msg);
        }
    }

    @Override
    public void putCacheValue(String key, Object val) {
        //重复赋值拦截处理
        if (pendingValues.containsKey(key))
            pendingValues.remove(key);
        // Any earlier value for the key is replaced, so each key holds one value.
        pendingValues.put(key, val);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for toasts, preferences and casts to Activity, so the methods that use it need
        // the fragment to be attached.
        this.context = context;
    }


    public void deliverActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs chromeClient, which is set in initWebView.
        chromeClient.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The body runs only while a load is marked in progress and then clears the flag, so repeated
     * finish reports for one load are ignored.
     */
    public void onPageLoadFinished(String url) {
        if (pageLoading) {
            pageLoading = false;
            //更新header颜色
            showPageTip(Uri.parse(url));
            // Pull-to-refresh is turned off after each finished load; setRefreshEnabled turns it
            // back on.
            refreshLayout.setEnabled(false);
            AppConfig.handler.sendEmptyMessage(204);
            //同时处理闪屏页面
            if (PreferenceStore.getBoolean(context, "SPLASH")) {
                Message msg3 = Message.obtain();
                msg3.what = 199;
                AppConfig.handler.sendMessageDelayed(msg3, SplashFragment.startMessageWhat);
            }

            Message msg = Message.obtain();
            // Message 205 or 206 reports whether a main-frame error happened during this load.
            if (loadError) {
                Log.i(logTag, "Handle_Page_Load_Error");
                msg.what = 205;
            } else {
                Log.i(logTag, "Handle_Page_Load_SUCESSS");
                msg.what = 206;
            }
            AppConfig.handler.sendMessage(msg);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, fid stays 0 and logTag stays null.
            fid = getArguments().getInt("FID");
            logTag = PageTypes.pageNameOf(fid);
        }

    }


    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The title view shows the page name and is sized to the status bar height before the
        // refresh layout and WebView are set up.
        View rootView = inflater.inflate(R.layout.fragment_web_page, container, false);
        TextView titleText = rootView.findViewById(R.id.helloWorldTextView);
        titleText.setText(logTag);
        titleText.getLayoutParams().height = ThemeUtil.getStatusBarHeight(context);
        initRefresh(rootView);
        initWebView(rootView);

        // A target stored before the view existed is loaded now and then removed; the cast expects
        // a String.
        if (pendingValues.containsKey("target_url")) {
            loadPage((String) pendingValues.get("target_url"));
            pendingValues.remove("target_url");
        }

        return rootView;
    }


    /**
     * 页面封装 配合webview的使用
     */
    private class PageClient extends WebViewClient {
        /**
         * 页面开始加载
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(logTag, "onPageStarted:" + url);
            //开始加载
            pageLoading = true;
            loadError = false;


            setOrientationFor(fid, Uri.parse(url));

            // Message 203 is sent only when the "SPLASH" preference is not set.
            if (!PreferenceStore.getBoolean(context, "SPLASH")) {
                AppConfig.handler.sendEmptyMessage(203);
            }
        }

        /**
         * 处理页面加载错误
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            int errorCode = error.getErrorCode();
            Log.i(logTag, "code:" + errorCode);
            // Errors on images, scripts or subframes don't mark the page as failed.
            if (request.isForMainFrame() && !loadError) {
                loadError = true;
            }
        }

        /**
         * Every certificate error cancels the load; there is no path that proceeds.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书无效时拒绝加载
            handler.cancel();
        }

        /**
         * 处理自定义地址
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The older string-based callback; both overloads share the routing in
            // shouldHandleUri.
            Uri parse = Uri.parse(url);
            Log.i("shouldOverrideUrlLoading:", parse.toString());
            return shouldHandleUri(parse);
        }

        /**
         * 处理自定义地址
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based callback, routed the same way as the string form.
            Uri uripar = request.getUrl();
            Log.i("shouldOverrideUrlLoading:", uripar.toString());
            return shouldHandleUri(uripar);
        }


    }
}

/*
 * Shows web pages in a WebView inside a fragment and routes each link the page follows through
 * handleUrl. Links under AppConfig.pageBaseUrl whose page type differs from fid are not loaded
 * here; they are posted as message 800 to AppConfig.handler. Other non-web schemes are opened in
 * outside apps through intents. URLs arrive through loadPage, or are queued with putCacheValue
 * under "target_url" and loaded when the view is created or the fragment is shown again. The
 * header bar offers back, quit and a popup menu for copying, opening in a browser, refreshing and
 * a bottom sheet for sharing to WeChat or QQ. onAttach must supply context and onCreate must read
 * the arguments before onCreateView runs, because both are used there.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovo.ldmap.R;
import com.melrovo.ldmap.wxapi.WxShareHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.files.BitmapLoader;
import app.files.PermissionUtils;
import app.files.PreferenceStore;
import app.files.ThemeUtil;

import app.config.AppConfig;

import com.tencent.tauth.Tencent;

import qq.QqShareListener;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BrowserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cast to Activity in several places, so the host must be an Activity.
     */
    private Context context;
    /**
     * Fixed summary text sent with both WeChat and QQ shares.
     */
    private static String shareSummary = "分享链接来自星标通App，“星标通”方便易用的地图标绘云平台";
    /**
     * Last non-null title reported by onReceivedTitle, used as the share title; it stays null
     * until the first title arrives.
     */
    private String pageTitle;
    private WebView webView;
    /**
     * Each fragment's own queue; it is read in onCreateView and onHiddenChanged, and
     * putCacheValue writes to it.
     */
    private final HashMap<String,Object> pendingArgs = new HashMap<>();
    private TextView titleView;
    /**
     * Set only in loadPage, so in-page navigation does not change it; sharing uses this value, not
     * the URL currently shown.
     */
    private Uri currentUri;
    /**
     * Page type id from the "FID" argument; handleUrl compares each link's page type against it to
     * decide whether the link stays in this fragment.
     */
    private int fid;
    /**
     * Name from PageTypes.pageNameOf(fid), used both as the log tag and as the header text.
     */
    private String tag;
    /**
     * The "FTAG" argument; the value "OthersActivity" hides the share button and makes exit finish
     * the host activity instead of posting a message.
     */
    private String fromTag;

    /**
     * The title argument is stored as "FTAG" and read back as fromTag, not shown as a title; the
     * header text comes from fid instead.
     */
    public static BrowserFragment newInstance(String title, int fid){
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putInt("FID", fid);
        args.putString("FTAG", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreateView after initViews, so titleView already exists when the title
     * callback first writes to it.
     */
    private void initWebView(View view){
        webView = view.findViewById(R.id.ui_webview);
        configWebSettings();
        webView.setDrawingCacheEnabled(true);
        /**
         * 设置 web Chrome 回调
         */
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Updates both the share title and the visible page-title label.
                if (title!=null)//分享选项卡&分享到好友圈的标题
                {
                    pageTitle = title;
                    titleView.setText(title);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        /**
         * 设置 web页面加载拦截
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error never loads and the user gets
                // no prompt.
                handler.cancel(); //拒绝证书无效的连接
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri parseUrl = Uri.parse(url);
                Log.i(tag,"shouldOverrideUrlLoading:" + parseUrl.toString());
                return handleUrl(parseUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri parseUrl = request.getUrl();
                Log.i(tag,"shouldOverrideUrlLoading:" + parseUrl.toString());
                return handleUrl(parseUrl);
            }
        });
    }

    private void initViews(View view){
        TextView titleText = view.findViewById(R.id.ui_title);
        // tag is set in onCreate from the fragment arguments, so onCreate must run before this.
        titleText.setText(tag);
        ViewGroup.LayoutParams titleLayout = titleText.getLayoutParams();
        // Gives the header title view the status bar's height so that it acts as a spacer under
        // the status bar.
        titleLayout.height = ThemeUtil.getStatusBarHeight(context);
        titleView = view.findViewById(R.id.ui_webpage_title);
        ImageView iv = view.findViewById(R.id.ui_button_head_left);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through WebView history first and leaves the page only when there is
                // no history left.
                if (webView.canGoBack()){
                    webView.goBack();
                }else{
                    goBackOrFinish();
                }
            }
        });
        iv = view.findViewById(R.id.ui_button_head_quit);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        // Declared final so the anonymous listener can use it as the popup anchor.
        final ImageView shareButton = view.findViewById(R.id.ui_button_head_right);
        if (fromTag.equals("OthersActivity")){
            shareButton.setVisibility(View.INVISIBLE);
        }else{
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(shareButton);
                }
            });
        }
    }

    /**
     * A host started as "OthersActivity" is finished directly; otherwise message 800 with arg1 -1
     * and no obj is posted to the shared handler, which decides where to go.
     */
    private void goBackOrFinish(){
        if (fromTag.equals("OthersActivity")){
            ((Activity)context).finish();
        }else{
            Message msg = Message.obtain();
            msg.what = 800;
            msg.arg1 = -1;
            AppConfig.handler.sendMessage(msg);
        }
    }

    private void configWebSettings(){
        WebSettings settings = webView.getSettings();
        // JavaScript must stay on because runJavascript works by loading javascript: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true); //设置内置的缩放控件
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // Together with clearCache in onResume, pages are fetched fresh instead of being served
        // from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        settings.setDomStorageEnabled(true); // 开启 DOM storage API功能
        // File access is allowed, but file URLs may not read other origins or other files through
        // script.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it. For example,
     * with fid 2, a link under pageBaseUrl whose page type is 3 posts message 800 with arg1 3 and
     * returns true. The same link with "ldmap_app_open=1" in it, or with page type 2, returns
     * false and loads in place.
     */
    private boolean handleUrl(Uri parseUrl){
        String scheme = parseUrl.getScheme();
        // Links with this scheme are swallowed: nothing loads and nothing opens.
        if (scheme.equals("ldmapapp")){
            return true;
        }else if (scheme.equals("http") || scheme.equals("https")){
            if (parseUrl.toString().startsWith(AppConfig.pageBaseUrl)) {
                // The "ldmap_app_open=1" marker anywhere in the URL forces the page to load in
                // this fragment whatever its type.
                if (parseUrl.toString().indexOf("ldmap_app_open=1")<0){
                    int page_tag_id = PageTypes.pageTypeFromUri(parseUrl);
                    if (page_tag_id != this.fid){
                        sendOpenAppMessage(page_tag_id, parseUrl);
                        return true;
                    }
                }
            }
            //为微信支付页面附加Referer请求头
            if (parseUrl.toString().startsWith("https://wx.tenpay.com")){
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", AppConfig.hostUrl+"/");
                // Loads the URL again with the header and returns true, so the WebView does not
                // also load it without the header.
                webView.loadUrl(parseUrl.toString(),extraHeaders);
                return true;
            }
        }else{
            // Every scheme that is not http or https is consumed here, including ones
            // openThirdPartyApp does not list; those do nothing.
            openThirdPartyApp(scheme,parseUrl);
            return true;
        }
        return false;
    }

    /**
     * Each scheme has its own if block and the schemes are distinct, so at most one block runs; a
     * scheme not listed falls through with no effect. startActivity throws when no installed app
     * handles the intent, which each catch turns into a toast.
     */
    private void openThirdPartyApp(String scheme, Uri parseUrl){
        //tel:
        if (scheme.equals("tel")){
            String PermissionString[] = {Manifest.permission.CALL_PHONE};
            // Without the call permission, the tel URL is stored under
            // "Permission_Call_Phone_value" and the permission is requested with requestCodeThird;
            // this call then returns without dialing.
            if (!PermissionUtils.hasAllPermissions((Activity) context,PermissionString)){
                PreferenceStore.putString(context,"Permission_Call_Phone_value",parseUrl.toString());
                PermissionUtils.requestPermissions((Activity) context, PermissionUtils.requestCodeThird,PermissionString);
                return;
            }
            try{
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent=new Intent(Intent.ACTION_DIAL, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context,"唤起电话簿失败",Toast.LENGTH_LONG).show();
            }
        }
        //mqqwpa: mqq:
        if (scheme.equals("mqqwpa") || scheme.equals("mqq")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到QQ，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        //alipays:
        if (scheme.equals("alipays")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到支付宝，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        //weixin:
        if (scheme.equals("weixin")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到微信，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        //bilibili:
        if (scheme.equals("bilibili")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到bilibili，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        //snssdk1128:
        if (scheme.equals("snssdk1128")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到抖音，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        //xhsdiscover:
        if (scheme.equals("xhsdiscover")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到小红书，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
        //imeituan:
        if (scheme.equals("imeituan")){
            try{
                Intent intent=new Intent(Intent.ACTION_VIEW, parseUrl);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"未检测到美团，无法跳转", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * WXSdkFlag is the WeChat scene passed through to WxShareHelper.share: onClick uses 0 (a chat)
     * for the meeting item and 1 (moments) for the circle item.
     */
    private void shareToWeChat(final int WXSdkFlag) {
        //判断是否有微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
        // Checks up front so that a missing WeChat app gives a toast instead of a failed share.
        if (!api.isWXAppInstalled()){
            Toast.makeText(context,"请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }
        //获取分享链接
        try{
            // The shared link is the last URL loaded through loadPage, not
            // webView.getUrl(). If no such URL was ever loaded, currentUri is null and the failure
            // is only logged.
            String url = URLDecoder.decode(currentUri.toString(), "UTF-8");
            //获取Android程序自带位图
            BitmapDrawable bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.ic_logo);
            Bitmap logoBitmap = bitmapDrawable.getBitmap();
            BitmapLoader workLoader = new BitmapLoader(context);
            // The launcher logo is redrawn on a white background and used as the thumbnail of the
            // shared link.
            logoBitmap = workLoader.withWhiteBackground(logoBitmap);
            //调用微信分享接口
            WxShareHelper wxbase = WxShareHelper.getInstance(context);
            // pageTitle may still be null if the page has not reported a title yet.
            WxShareHelper.WxShareMessage shareMessage = wxbase.createShareMessage(pageTitle, shareSummary, url, logoBitmap);
            wxbase.share(shareMessage, WXSdkFlag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a link share for QQ from the same currentUri, pageTitle and shareSummary as the
     * WeChat share. The image is a fixed remote address, not the logo bitmap used for WeChat.
     */
    private void shareToQq() {
        Tencent mTencent = Tencent.createInstance(AppConfig.qqAppId, context);
        if (!mTencent.isQQInstalled(context)) {
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Like the WeChat path, a null currentUri throws here and the catch only prints the
            // stack trace.
            String url = URLDecoder.decode(currentUri.toString(), "UTF-8");
            //要分享的内容
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", pageTitle);
            params.putString("summary", shareSummary);
            params.putString("targetUrl", url);
            params.putString("imageUrl", "https://www.mapshare.example/res/imgs/web_share_logo.png");
            params.putString("appName", "星标通");
            //参数3是回调接口
            mTencent.shareToQQ((Activity) context, params, new QqShareListener(context));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copying and opening in a browser use webView.getUrl(), the page actually shown, whereas the
     * share actions use currentUri.
     */
    private void showPopupMenu(View anchor){
        PopupMenu popupMenu = new PopupMenu(context,anchor);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.share_page,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                String url = webView.getUrl();
                switch (itemId){
                    case R.id.ui_edit_page_url:
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager)context.getSystemService(context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", url);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(context, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.ui_open_in_browser:
                        Uri openUrl = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, openUrl);
                        startActivity(intent);
                        Toast.makeText(context, "在浏览器中打开当前网站", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.ui_refresh_webpage:
                        webView.reload();
                        break;
                    case R.id.ui_page_dialog_other:
                        showShareDialog();
                        break;
                }
                // Returning false reports the item as not consumed; the chosen action has already
                // run.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
        popupMenu.show();
    }

    /**
     * Each share row uses this fragment as its click listener, so onClick dispatches by view id.
     */
    private void showShareDialog(){
        final Dialog lpDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_bottom_dialog_layout, null);
        //初始化控件
        View r1 = inflate.findViewById(R.id.ui_share_to_wechat_circle);
        r1.setOnClickListener(this);
        View r2 = inflate.findViewById(R.id.ui_share_to_qq);
        r2.setOnClickListener(this);
        View r3 = inflate.findViewById(R.id.ui_share_to_wechat_meeting);
        r3.setOnClickListener(this);
        //将布局设置给Dialog
        lpDialog.setContentView(inflate);
        //获取对话框所在的窗体
        Window dialogWindow = lpDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //加载动画
        dialogWindow.setWindowAnimations(R.style.ActionSheetDialogStyle);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;//设置x坐标
        lp.y = 0;//设置y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels;//设置对话框的宽度为屏幕的宽度
        // Passing 0 for both specs measures unconstrained, so the dialog's height becomes the
        // layout's natural height.
        inflate.measure(0, 0);
        lp.height = inflate.getMeasuredHeight();
        lp.alpha = 9f;//设置对话框的透明度
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        //显示对话框
        lpDialog.show();
    }

    /**
     * arg1 carries the target page type and obj the full URL string, for the shared handler to
     * open elsewhere.
     */
    private void sendOpenAppMessage(int fromPageId, Uri parseUrl){
        Message msg = Message.obtain();
        msg.what = 800;
        msg.arg1 = fromPageId;
        msg.obj = parseUrl.toString();
        AppConfig.handler.sendMessage(msg);
    }

    /**
     * Applied when the view is created and each time the fragment is shown again, so the status
     * bar matches this page after another page changed it.
     */
    private void applyStatusBarStyle(){
        ThemeUtil.setStatusBarColor((Activity)context, R.color.colorPrimary);
        ThemeUtil.setStatusBarDarkMode((Activity)context, true);
    }

    @Override
    public void onClick(View v) {
        // The meeting row shares to WeChat scene 0, the circle row to scene 1, and the QQ row to
        // QQ.
        switch (v.getId()){
            case R.id.ui_share_to_wechat_meeting:{
                shareToWeChat(0);
                break;
            }
            case R.id.ui_share_to_wechat_circle:{
                shareToWeChat(1);
                break;
            }
            case R.id.ui_share_to_qq:{
                shareToQq();
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        try{
            Log.i(tag,""+visible);
            if (!visible){
                if (pendingArgs.containsKey("target_url")){
                    // The queued URL is removed after loading so it is not loaded again the next
                    // time the fragment is shown.
                    loadPage(pendingArgs.get("target_url").toString());
                    pendingArgs.remove("target_url");
                }
                applyStatusBarStyle();
            }
        }catch (Exception e){}
    }

    @Override
    public void onBackPressed() {
        // Same behavior as the header's left button: WebView history first, then leave the page.
        if (webView.canGoBack()){
            webView.goBack();
        }else{
            goBackOrFinish();
        }
    }

    @Override
    public void putCacheValue(String key, Object value) {
        if (pendingArgs.containsKey(key)){
            pendingArgs.remove(key);
        }
        pendingArgs.put(key,value);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView!=null){
            // Passing true also deletes cached files on disk, on every resume.
            webView.clearCache(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing history on pause means back navigation after returning skips straight to
        // goBackOrFinish.
        if (webView!=null) webView.clearHistory();
    }

    @Override
    public void runJavascript(String javascriptCommand) {
        // An empty command is ignored, and so is any command sent before the WebView exists; the
        // script's result is not returned.
        if (!javascriptCommand.isEmpty()){
            //注入执行指定的javascript命令
            if (webView!=null){
                webView.loadUrl("javascript:"+ javascriptCommand);
            }
        }
    }

    @Override
    public void loadPage(String targetUrl) {
        //加载指定网址
        if (!targetUrl.isEmpty()){
            if (webView!=null) {
                currentUri = Uri.parse(targetUrl);
                webView.loadUrl(targetUrl);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fid stays 0 and tag and fromTag stay null.
        if (getArguments()!=null){
            this.fid = getArguments().getInt("FID");
            this.fromTag = getArguments().getString("FTAG");
            this.tag = PageTypes.pageNameOf(fid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_fragment_layout, container, false);
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews(view);
        initWebView(view);
        //加载缓存的指定网址内容
        if (pendingArgs.containsKey("target_url")){
            loadPage(pendingArgs.get("target_url").toString());
            pendingArgs.remove("target_url");
        }
        applyStatusBarStyle();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreate and onCreateView run, which both depend on it.
        this.context = context;
    }
}

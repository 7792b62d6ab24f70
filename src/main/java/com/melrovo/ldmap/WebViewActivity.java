/*
 * Shows a web page in an embedded WebView, starting from the URL in the launching intent's "URL"
 * extra, under a title bar with a back/close button, a second close button and a "more" menu.
 * onCreate registers the activity on ActivityStack, copies the extra into currentUrl and
 * initialUrl, wires the buttons, gets the Wx share helper and then configures and loads the
 * WebView. onDestroy removes the activity from ActivityStack again. As pages load, the WebView
 * callbacks keep currentUrl and pageTitle up to date. The menu's copy, refresh and browser actions
 * and the share dialog's WeChat and QQ actions use the current page, while links with the alipays,
 * bilibili or mqq schemes are handed to installed apps instead of the WebView.
 */
package com.melrovo.ldmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.base.util.WebEventSender;
import com.melrovo.common.ActivityStack;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.PackageUtils;
import com.melrovo.ldmap.wxapi.WxShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLDecoder;

/**
 *  H5内容显示窗口
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Always the activity itself, set in onCreate. The anonymous listeners and clients use it
     * because inside them "this" would mean the listener, not the activity.
     */
    private WebViewActivity hostActivity;

    /**
     * Stays null until initWebView runs in onCreate, which is why onBackPressed checks it before
     * use.
     */
    private WebView webView = null;
    private TextView titleView = null;

    // 分享对话框
    private Dialog shareDialog = null;

    /**
     * Starts as the launch URL and is replaced by the WebView's URL each time a load reaches 100
     * percent, so after redirects it holds the final address. Both share methods decode this
     * value.
     */
    private String currentUrl = "";
    // 启动时设置的地址，第一次启动后此值不变
    private String initialUrl = "";

    /**
     * Static text sent as the description by both the QQ and the WeChat share paths.
     */
    private static String shareSummary = "分享链接来自兰图绘App，“兰图绘”方便易用的地图标绘云平台";

    // 网页的标题
    private String pageTitle = "";

    // 微信sdk辅助类
    private WxShareHelper wxShareHelper;

    /**
     * QQ分享的回调接口定义
     */
    private class ShareCallback implements IUiListener {

        /**
         * 取消分享时调用此方法
         */
        @Override
        public void onCancel() {
            // All three callbacks only show a toast; the error details and the response object are
            // not read.
            Toast.makeText(getApplication(), "分享已取消", Toast.LENGTH_SHORT).show();
        }

        /**
         * 分享错误时调用此方法
         */
        @Override
        public void onError(UiError error) {
            Toast.makeText(getApplication(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * 分享成功时调用此方法
         */
        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplication(), "分享成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取各个Activity中的控件
     */
    private void setupViews() {
        // Called from onCreate after setContentView, so the ids resolve, and after initialUrl is
        // read, because the more-button check below depends on it. webView is only assigned later
        // in initWebView, which the close handler tolerates because clicks are handled after
        // onCreate returns.
        titleView = findViewById(R.id.webview_title);

        ImageView closeButton = findViewById(R.id.close);
        // Steps back one entry in the WebView history while there is one; only on the first page
        // does it ask ActivityStack to finish this activity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据WebView是否可以回退，决定是否结束页面
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // 关闭界面
                    ActivityStack.getInstance().finishActivity(hostActivity);
                }
            }
        });

        ImageView shareButton = findViewById(R.id.layer);
        // The R.id.layer button closes the screen as close does, but it skips the history check.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭界面
                ActivityStack.getInstance().finishActivity(hostActivity);
            }
        });

        ImageView moreButton = findViewById(R.id.more);
        if ((initialUrl.indexOf("privacyclause.html") > 0) || (initialUrl.indexOf("servicerules.html") > 0)) {
            // 隐私声明和服务条款不显示“更多按钮”
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The button itself is passed as the popup's anchor, so the menu opens next to
                    // it.
                    showMoreMenu(moreButton);
                }
            });
        }
    }

    /**
     *  初始化WebView控件
     */
    private void initWebView(String url) {
        // The settings below are applied before any listener is set and before loadUrl, so the
        // first page already loads with JavaScript, DOM storage and the cache mode in effect.
        webView = findViewById(R.id.webview);

        this.configureWebSettings();

        // Mixed content mode is only available from API 21 on. On older versions, whatever the
        // WebView does by default applies. Plain-http scripts are not loaded into secure pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 发送通知，关闭其它的WebView页面
        WebEventSender.send(hostActivity, "clear_otherWebview");

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress events arrive many times per load; currentUrl changes only at 100, so a
                // share started in the middle of a load still uses the previous page's address.
                if (newProgress == 100) {
                    currentUrl = webView.getUrl();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves both the shown title and the share title unchanged.
                // Otherwise the same text goes to the title bar and into pageTitle, which the
                // share messages use as their heading.
                if (title != null) {
                    pageTitle = title;
                    titleView.setText(title);
                }
            }
        });

        // 设置WebViewClient,主要是处理WebView自身无法打开的内容
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // The first two checks look for the scheme text anywhere in the URL, while the QQ
            // check matches only at the start. Each intercepted case returns true, so the WebView
            // never tries to load the scheme itself, whether or not the app could be opened.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 处理支付宝
                if (url.contains("alipays://platformapi")) {
                    // The intent is started only when the package is found; otherwise a toast asks
                    // the user to install the app and the link is dropped.
                    if (!PackageUtils.isAppInstalled(hostActivity, "com.eg.android.AlipayGphone")) {
                        Toast.makeText(hostActivity, "请先安装支付宝", Toast.LENGTH_LONG).show();
                    } else {
                        Intent gotoAlipay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(gotoAlipay);
                    }
                    return true;
                }

                // 处理B站
                if (url.contains("bilibili://")) {
                    if (!PackageUtils.isAppInstalled(hostActivity, "tv.danmaku.bili")) {
                        Toast.makeText(hostActivity, "未安装Bilibili", Toast.LENGTH_LONG).show();
                    } else {
                        Intent gotoBili = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(gotoBili);
                    }
                    return true;
                }

                // 处理QQ
                if (url.startsWith("mqqwpa:") || url.startsWith("mqq:")) {
                    // Either of the two QQ packages counts as installed. The try block still
                    // guards startActivity, because an installed package may have no activity for
                    // this scheme, and startActivity then throws ActivityNotFoundException.
                    if (PackageUtils.isAppInstalled(hostActivity, "com.tencent.qqlite") ||
                            PackageUtils.isAppInstalled(hostActivity, "com.tencent.mobileqq")) {
                        try {
                            Intent gotoQQ = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(gotoQQ);
                        } catch (Exception e) {
                            Toast.makeText(hostActivity, "未安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(hostActivity, "请先安装QQ", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                // Any other URL, including ordinary http and https links, is loaded inside this
                // WebView.
                return false;
            }
        });

        // 加载页面
        webView.loadUrl(currentUrl);
    }

    /**
     * 设置Web选项
     */
    private void configureWebSettings() {
        // Applied to the one WebView found in initWebView; the settings hold for every page it
        // later loads.
        WebSettings webSettings = webView.getSettings();
        //允许JavaScript执行
        webSettings.setJavaScriptEnabled(true);
        //允许JS弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许文件访问
        webSettings.setAllowFileAccess(true);
        // 网页自适应显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 允许缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // 允许宽视角
        webSettings.setUseWideViewPort(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
        // and goes to the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //设置 缓存模式

        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // With both flags false, pages loaded from file URLs cannot read other files or content
        // from other origins through scripts, even though file access itself is enabled above.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // 开启 database storage 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //不支持多窗口
        webSettings.setSupportMultipleWindows(false);

        //调试版开启安卓远程调试H5方式
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * 通过QQ分享
     */
    private void shareToQq() {
        try {
            // URLDecoder turns percent escapes and plus signs back into characters, so "a%20b+c"
            // becomes "a b c". A failure here or in the SDK is caught below and only printed, so
            // nothing is shared and no toast appears.
            String decodeUrl = URLDecoder.decode(currentUrl, "UTF-8");
            Tencent mTencent;
            // A new Tencent instance is made for each share with this activity as context. The
            // result comes back through onActivityResult, which hands it to a fresh ShareCallback.
            mTencent = Tencent.createInstance(
                    GlobarVar.QQ_APP_ID, this);
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            // 网页标题
            bundle.putString("title", pageTitle);
            // 网页描述
            bundle.putString("summary", shareSummary);
            // 网页的链接
            bundle.putString("targetUrl", decodeUrl);
            // 图标地址
            bundle.putString("imageUrl", "https://www.sample-host.example/res/imgs/web_share_logo.png");

            bundle.putString("appName", "兰图绘");
            mTencent.shareToQQ(this, bundle, new ShareCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // A new dialog is built on every call. Its three buttons send their clicks to this
        // activity's onClick, which picks the share target by view id.
        Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        // 导入布局
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share_to_sub, null);

        // 微信
        root.findViewById(R.id.wx_haoyou).setOnClickListener(this);
        // 朋友圈
        root.findViewById(R.id.wx_pengyouquan).setOnClickListener(this);
        // QQ
        root.findViewById(R.id.qq_share).setOnClickListener(this);

        // 设置布局解析器，该方法初始化的时候都是使用的这个方法，一定要注意
        dialog.setContentView(root);

        // 将对话框的大小按屏幕大小的百分比设置，不能固定死，要不然屏幕旋转的时候，只能显示固定大小，界面不能铺满了
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity, zero offsets and a width equal to the screen width make the dialog a
        // strip along the bottom edge. The width is read on each call, so it follows the current
        // orientation.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置窗口弹出动画
        dialogWindow.setWindowAnimations(R.style.FullHeightDialog);
        // 获取到Window窗口的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // 设置对话框宽度充满全屏
        DisplayMetrics d = getResources().getDisplayMetrics();
        // 填充对话框的宽，全屏
        lp.width = d.widthPixels;

        // Both measure specs are 0, which is UNSPECIFIED with no size, so the root reports its
        // natural content height. That height becomes the window height.
        root.measure(0, 0);
        // 填充高，获取布局高度具体的值，自适应高
        lp.height = root.getMeasuredHeight();

        // 透明度
        lp.alpha = 9f;
        // 设置窗口属性
        dialogWindow.setAttributes(lp);

        // 显示对话框
        dialog.show();

    }

    /**
     * 显示更多操作菜单
     * @param view: 参考view对象，确认菜单显示位置
     */
    private void showMoreMenu(View view) {
        // 注册需要的控件（PopupMenu）
        PopupMenu popup = new PopupMenu(this, view);
        // 通过xml资源文件来构建功能菜单
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.web_more, popup.getMenu());

        // 通过监听器，设置菜单功能
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            //重写onMenuItemClick方法，针对不同的按钮做操作
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 获取当前URL
                int id = item.getItemId();
                // Read from the WebView at click time rather than from currentUrl, so copy and
                // "open in browser" use the page shown now, even while a load has not yet reached
                // 100 percent.
                String url = webView.getUrl();
                switch (id) {
                    // 复制当前链接地址
                    case R.id.web_copyurl:
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", url));
                        Toast.makeText(getApplication(), "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    // 刷新
                    case R.id.web_refresh:
                        webView.reload();
                        break;
                    // 用系统浏览器打开当前网页
                    case R.id.web_open_browser:
                        // 用系统浏览器打开当前网页
                        Uri u = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                        Toast.makeText(getApplication(), "在浏览器中打开当前网站", Toast.LENGTH_SHORT).show();
                        break;
                    // Only shows the dialog; the share itself starts when one of the dialog's
                    // buttons reaches onClick.
                    case R.id.web_shareto: //显示分享对话框
                        Toast.makeText(getApplication(), "请选择分享方式", Toast.LENGTH_SHORT).show();
                        showShareDialog();
                        break;
                    default:
                }

                return false;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            // 菜单关闭监听，可用作于popupmenu收起后的提示等
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

        // 显示
        popup.show();
    }

    /**
     *
     * @param mode: 分享类型，0为朋友，1为朋友圈
     */
    private void shareToWeChat(int mode) {
        // wxmessage: 微信分享消息体
        WxShareHelper.WxShareMessage wxmessage;

        try {
            // Decoded the same way as in shareToQq; any failure, including the drawable cast
            // below, is caught and only printed.
            String decodeUrl = URLDecoder.decode(currentUrl, "UTF-8");

            // 默认分享图片
            Bitmap thumb;
            // The share_logo resource is cast to BitmapDrawable, so it must be a bitmap image, and
            // its bitmap is used as the message thumbnail.
            BitmapDrawable bmpDrawable = (BitmapDrawable) this.
                    getApplication().getResources().getDrawable(R.mipmap.share_logo);

            thumb = bmpDrawable.getBitmap();

            // 创建消息
            wxmessage = (WxShareHelper.WxShareMessage) wxShareHelper.createShareMessage(pageTitle, shareSummary, decodeUrl, thumb);

            // 分享
            wxShareHelper.share(wxmessage, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当返回键被按下时的处理逻辑
     */
    @Override
    public void onBackPressed() {
        // 当前页面是启动时的页面则结束页面，否则回退
        if (webView != null) {
            // The back key closes the activity on the launch URL, or when there is no page to go
            // back to (nothing loaded yet, or the launch page redirected).
            if (initialUrl.equals(webView.getUrl()) || !webView.canGoBack()) {
                super.onBackPressed();
            } else {
                // On any later page the key steps back in the WebView history instead of leaving
                // the activity.
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 分享对话框中的按钮监听
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the three share buttons have their own cases. The mode passed to shareToWeChat is 0
        // for a single contact and 1 for the friends feed, per that method's parameter
        // description.
        switch (view.getId()) {
            case R.id.wx_haoyou:
                shareToWeChat(0);
                break;
            case R.id.wx_pengyouquan:
                shareToWeChat(1);
                break;
            case R.id.qq_share:
                shareToQq();
                break;
            default:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.hide();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself on the shared stack here and is removed again in
        // onDestroy. The close buttons close it through finishActivity.
        ActivityStack.getInstance().addActivity(this);
        // Set before setupViews and initWebView, since the listeners and clients created there use
        // it.
        hostActivity = this;
        setContentView(R.layout.webview_page);

        // 获取启动时的URL
        Intent intent = getIntent();
        // Both fields come from the same extra. initialUrl never changes afterwards and is what
        // the privacy check and onBackPressed compare against, while currentUrl follows the loaded
        // page.
        currentUrl = intent.getStringExtra("URL");
        initialUrl = intent.getStringExtra("URL");

        // 初始化界面控件
        this.setupViews();
        // 微信sdk辅助类初始化
        wxShareHelper = WxShareHelper.getInstance(hostActivity);

        // WebView初始化和设置URL
        initWebView(currentUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QQ share request code is forwarded, so QQ share results reach a ShareCallback
        // and show their toast; other results are left to the default handling.
        if (requestCode == Tencent.REQUEST_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareCallback());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so ActivityStack holds the activity only while it
        // exists.
        ActivityStack.getInstance().removeActivity(hostActivity);
    }

}

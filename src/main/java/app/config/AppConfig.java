package app.config;

import android.os.Handler;

import com.melrovo.common.GlobarVar;

import app.browser.BaseFragment;

import java.util.HashMap;

/**
 * Settings and shared state of the page screens. Every URL is built from hostUrl, the host that
 * GlobarVar.BaseHost names (the "ldmap.host" system property), so a run or a test points them all
 * at another server.
 */
public class AppConfig {
    /** The main screen's handler; messageHandler is the same Handler. */
    public static Handler handler;
    public static Handler messageHandler;
    /** The page fragments by page type (PageTypes). */
    public static HashMap<Integer, BaseFragment> pages;

    public static String hostUrl = GlobarVar.BaseHost;
    public static String baseUrl = hostUrl + "/android/mobile/";
    public static String pageBaseUrl = baseUrl;
    public static String appVersionUrl = hostUrl + "/mobile/app_version/app_version.json";
    public static String resVersionUrl = baseUrl + "app_version/res_version.json";
    public static String landscapeUrl = baseUrl + "app_version/landscape.json";

    /** Whether pages may turn to landscape, and which: the list the landscape check fills. */
    public static boolean landscapeEnabled = true;
    public static String[] landscapeResources = new String[0];

    public static String wxAppId = GlobarVar.WECHAT_APP_ID;
    public static String qqAppId = GlobarVar.QQ_APP_ID;
}

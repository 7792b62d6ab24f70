/*
 * Declares the hooks every page fragment exposes, from back press, pause and resume to scripts,
 * page loading, refresh, caching and history, each an empty default for subclasses to override.
 */
package app.browser;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public void onBackPressed(){}
    public void onPagePause(){}
    public void onPageResume(){}
    public void runJavascript(String javascriptCommand){}
    public void loadPage(String url){}
    public void onRefresh(){}
    public void onReload(){}
    public void putCacheValue(String key, Object value){}
    public void clearWebCache(){}
    public void clearPage(){}
    public void goBack(){}
}

/*
 * Shows the start page, with a title as tall as the status bar and a home button that posts
 * message 207 carrying the cached target_url to AppConfig.handler. newInstance resets the shared
 * cache, so callers fill it through putCacheValue after creating the fragment. A second back press
 * within two seconds of the first exits the whole process.
 */
package app.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovo.ldmap.R;

import app.config.AppConfig;
import app.files.ThemeUtil;

import java.util.HashMap;

public class StartFragment extends BaseFragment {
    /**
     * Time in milliseconds of the back press that last showed the exit toast. Starting at 0 means
     * the first press always shows the toast instead of exiting.
     */
    private long lastBackPressTime = 0;
    /**
     * Static, so all StartFragment instances share one map, and newInstance replaces it, dropping
     * earlier values. It starts empty, for a fragment the framework recreates without newInstance.
     */
    private static HashMap<String, Object> cache = new HashMap<>();
    private Context context;

    private void handleBackPress(){
        // Presses at t=0 ms and t=1500 ms exit. With the second press at t=2500 ms, it shows the
        // toast again and starts a new two-second window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000){
            Toast.makeText(context, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }else{
            System.exit(0);
        }
    }

    public static StartFragment newInstance(){
        StartFragment fragment = new StartFragment();
        StartFragment.cache = new HashMap<>();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void putCacheValue(String key, Object value){
        // Whether or not the key was present, it ends up mapped to the new value, and earlier
        // values for it are dropped.
        if (StartFragment.cache.containsKey(key)){
            StartFragment.cache.remove(key);
        }
        StartFragment.cache.put(key, value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the toast and the status-bar height lookup. onAttach runs before
        // onCreateView, so it is set by the time the view is built.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_start_page, container, false);
        TextView tv_main_start_title = view.findViewById(R.id.tv_main_start_title);
        tv_main_start_title.setText("START");
        // The title's height is set to the status bar height reported by ThemeUtil for this
        // context.
        tv_main_start_title.getLayoutParams().height = ThemeUtil.getStatusBarHeight(context);

        Button btn_main_start_home = view.findViewById(R.id.btn_main_start_home);
        btn_main_start_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = Message.obtain();
                msg.what = 207;
                // This is null if target_url was not put since the last newInstance, and the
                // handler then gets null as obj.
                msg.obj = StartFragment.getCache().get("target_url");
                AppConfig.handler.sendMessage(msg);
            }
        });

        return view;
    }

    /**
     * A package-level raw-typed accessor, used by the click listener to read the shared static
     * map.
     */
    static HashMap getCache(){
        return StartFragment.cache;
    }
}

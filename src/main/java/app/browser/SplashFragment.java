/*
 * Shows a start screen locked to portrait, with a title of status bar height labelled "START".
 * Tapping the close image posts a message with what set to startMessageWhat and arg1 set to 1009
 * to AppConfig.handler, which decides what happens next.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovo.ldmap.R;

import app.files.ThemeUtil;

import app.config.AppConfig;

public class SplashFragment extends BaseFragment {
    /**
     * Public, static and mutable, so other classes can read or change the message code before the
     * close button is tapped.
     */
    public static int startMessageWhat = 100;

    /**
     * Set in onAttach; onCreateView casts it to Activity and needs it for the status bar height.
     */
    Context context;

    public static SplashFragment newInstance(){
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_fragment_layout_2, container, false);
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置Toolbar顶栏样式
        TextView titleText = view.findViewById(R.id.ui_title);
        titleText.setText("START");
        ViewGroup.LayoutParams titleLayout = titleText.getLayoutParams();
        // Makes the title view the height of the status bar so it serves as a spacer beneath it.
        titleLayout.height = ThemeUtil.getStatusBarHeight(context);
        ImageView imageView = view.findViewById(R.id.ui_not_wgs_tip_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = startMessageWhat;
                msg.arg1 = 1009;
                AppConfig.handler.sendMessage(msg);
            }
        });
        return view;
    }
}

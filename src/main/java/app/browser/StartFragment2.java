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

/**
 * Start screen that only reports a close tap to AppConfig.handler.
 */
public class StartFragment2 extends BaseFragment {
    /**
     * The close listener writes the literal 100 rather than reading this field, so changing it has
     * no effect there.
     */
    public static int startMessageWhat = 100;

    Context context;

    public static StartFragment2 newInstance(){
        StartFragment2 fragment = new StartFragment2();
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
        TextView viewById = (TextView) view.findViewById(R.id.ui_title);
        viewById.setText("START");
        ViewGroup.LayoutParams linearLayout = viewById.getLayoutParams();
        // As in BrowserFragment, the title bar's height is set to the status bar height.
        linearLayout.height = ThemeUtil.getStatusBarHeight(context);
        ImageView imageView = view.findViewById(R.id.ui_not_wgs_tip_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends what=100 with arg1=1009 to the host handler when the close icon is tapped.
                Message msg = Message.obtain();
                msg.what = 100;
                msg.arg1 = 1009;
                AppConfig.handler.sendMessage(msg);
            }
        });
        return view;
    }
}

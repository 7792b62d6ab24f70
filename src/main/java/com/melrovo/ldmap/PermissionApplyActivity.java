/*
 * Shows a consent screen whose clause text holds two tappable titles, each opening a web page in
 * WebViewActivity. Agreeing stores a true "isAgree" flag in PreferenceStore and starts
 * MainActivity. Disagreeing asks for confirmation before exiting through ActivityStack. The
 * activity registers with ActivityStack in onCreate and unregisters in onDestroy, so the
 * back-press and exit paths can close it with the rest. A permission result also leads straight to
 * MainActivity.
 */
package com.melrovo.ldmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovo.common.ActivityStack;
import com.melrovo.common.GlobarVar;

import app.files.PreferenceStore;

/**
 * 权限申请提示 Activity，显示服务协议条款和隐私条款，用户同意后进入主界面
 */
public class PermissionApplyActivity extends Activity
{
    // 上次按Back键的时间
    private long lastBackPressTime = 0;
    /**
     * Set to this in onCreate so the anonymous listeners can pass the activity as a Context to
     * PreferenceStore, AlertDialog.Builder and exitApp.
     */
    private PermissionApplyActivity activity;
    // 跳转到主界面
    private void navigateToMain()
    {
        // Result code 101 is set before MainActivity starts; this activity is not finished here.
        setResult(101);
        Intent intent = new Intent();
        intent.setClass(this, com.melrovo.ldmap.MainActivity.class);
        startActivity(intent);
    }

    // 按Back键时调用，两秒内连按两次则退出程序
    public void handleBackPress()
    {
        // Since lastBackPressTime starts at 0, the first press always takes this branch. Example:
        // presses at 10000 and 11500 ms differ by 1500, so the second exits; a gap of exactly 2000
        // also exits, as only a larger gap shows the toast again.
        if(System.currentTimeMillis() - lastBackPressTime > 2000)
        {
            Toast.makeText(getApplicationContext(), "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else
        {
            ActivityStack.getInstance().finishAll();
            System.exit(0);
        }
    }
    @Override
    public void onBackPressed()
    {
        handleBackPress();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_apply);
        // Paired with removeActivity in onDestroy; while registered, finishAll and exitApp can
        // close this screen.
        ActivityStack.getInstance().addActivity(this);
        activity = this;
        Intent intent = getIntent();
        // 需要申请的权限
        String[] permissions = intent.getStringArrayExtra("permissions");

        TextView tv= findViewById(R.id.permission_clause);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("请您在使用兰图绘前仔细阅读并同意《服务协议条款》和《隐私条款》");

        //以下设置点击完成事件
        ClickableSpan rulesClick = new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                Intent intent = new Intent();
                intent.setClass(PermissionApplyActivity.this, WebViewActivity.class);
                // The page address is GlobarVar.BaseUrl followed by the file name, so it must
                // end with a path separator.
                intent.putExtra("URL", GlobarVar.BaseUrl+"servicerules.html");
                startActivity(intent);
            }
        };

        //以下设置点击完成事件
        ClickableSpan privateClick = new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                Intent intent = new Intent();
                intent.setClass(PermissionApplyActivity.this, WebViewActivity.class);
                intent.putExtra("URL", GlobarVar.BaseUrl+"privacyclause.html");
                startActivity(intent);
            }
        };

        // 将ClickableSpan添加到字符串中要可点击的位置
        spannableString.setSpan(rulesClick, 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets count characters of the text above: 16 to 24 covers the first bracketed title
        // with its brackets, and 25 to 31 covers the second up to the end of the 31-character
        // text. Editing the text means recomputing both pairs, which the colour spans below reuse.
        spannableString.setSpan(privateClick, 25, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置可点击文本的字体颜色
        int color = Color.parseColor("#0000FF"); // 设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(color) , 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(color) , 25, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将可点击的文本显示在TextView中
        tv.setMovementMethod(LinkMovementMethod.getInstance()); // 设置TextView可点击
        // Taps on the titles reach the ClickableSpan handlers only through the LinkMovementMethod
        // set above; without it the titles would only be coloured.
        tv.setText(spannableString); // 设置TextView中的文本

        // 同意按钮
        Button btn_agree = findViewById(R.id.btn_permission_agree);
        // 不同意按钮
        Button btn_disagree = findViewById(R.id.btn_permission_disagree);

        btn_agree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 记录已同意隐私条款
                PreferenceStore.putBoolean(activity, "isAgree", true);
                // 跳转到主界面
                Intent intent = new Intent();
                intent.setClass(PermissionApplyActivity.this, com.melrovo.ldmap.MainActivity.class);
                // This screen is not finished, so it stays in ActivityStack until destroyed.
                startActivity(intent);
            }
        });

        btn_disagree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setIcon(R.mipmap.icon);
                dlg.setTitle("提示");
                dlg.setMessage("确认不同意并退出软件吗？");
                // Back and outside taps cannot close the dialog, so the user must pick one of the
                // two buttons.
                dlg.setCancelable(false);
                dlg.setPositiveButton("退出", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivityStack.getInstance().exitApp(activity);
                    }
                });
                // The handler is empty; the dialog button still dismisses the dialog, leaving the
                // consent screen as it was.
                dlg.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                dlg.show();
            }
        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 从Activity栈中移除
        ActivityStack.getInstance().removeActivity(this);
    }

   @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code, permissions and grant results are ignored, so any outcome, granted or
        // denied, continues to MainActivity.
        navigateToMain();
    }

}

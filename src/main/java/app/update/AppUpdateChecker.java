/*
 * Checks a server for a newer app version and, when one exists, asks the user whether to download
 * it. checkAppUpdate fetches version JSON with OkHttp and posts the parsed AppVersionInfo to
 * AppConfig.messageHandler as what 1011. checkUpdate compares version codes and shows the dialog.
 * The positive button checks storage permissions and then calls startAppDownload, which hands off
 * to ApkDownloader. Network or parse failures, the no-update case, cancelling and starting a
 * download each post what 100 with arg1 1003.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import com.melrovo.ldmap.entity.AppVersionInfo;
import com.melrovo.ldmap.R;

import app.files.JsonUtils;
import app.files.PermissionUtils;
import app.files.StringUtil;

import app.config.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdateChecker {

    /**
     * Leaves context null; the public methods take their Context as a parameter instead.
     */
    public AppUpdateChecker() {

    }

    Context context;
    /**
     * The callbacks run on an OkHttp worker thread and report back only by sending messages to
     * AppConfig.messageHandler.
     */
    private void  requestVersionInfo(String appVersionUrl) {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(appVersionUrl)
                        .addHeader("Referer",AppConfig.baseUrl + "/")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        Log.e("okhttp-AppUpdateTool","onFailure: "+ e.getMessage());
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = 1003;
                        AppConfig.messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                // Any exception while reading or parsing the body, including a
                                // null body, is caught below and reported as 100 with arg1 1003,
                                // the same as a network failure.
                                String result = response.body().string();
                                Log.i("okhttp-AppUpdateTool", "onResponse: " + result);
                                AppVersionInfo versionInfo =JsonUtils.fromJson(result, AppVersionInfo.class);
                                Message message = new Message();
                                // Code 1011 is the only outcome that carries data, with the parsed
                                // info in obj.
                                message.what = 1011;
                                message.obj = versionInfo;
                                AppConfig.messageHandler.sendMessage(message);

                            } catch (Exception e) {
                                Log.i("okhttp-AppUpdateTool", "onResponse-error: " + e.getMessage());
                                AppConfig.messageHandler.sendMessage(Message.obtain(null, 100, 1003, 0));
                            }
                        }else{
                            Log.i("okhttp-AppUpdateTool", "onResponse-error: "+response.code()+"|"+response.message());
                            Message message = new Message();
                            message.what = 100;
                            message.arg1 = 1003;
                            AppConfig.messageHandler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * The context must be an Activity, because the positive button casts it for the permission
     * calls.
     */
    private void showUpdateDialog(Context context,AppVersionInfo versionInfo) {

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.app_logo)
                .setTitle("更新提示")
                .setMessage(versionInfo.getReleaseNoteCN())
                .setPositiveButton("后台更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = {
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                        };

                        // If either storage permission is missing, this click only requests them;
                        // the download does not start and no message is posted.
                        if (!PermissionUtils.hasAllPermissions((Activity) context, permissions)) {
                            PermissionUtils.requestPermissions((Activity) context, PermissionUtils.requestCodeFirst, permissions);
                            return;
                        }

                        startAppDownload(context, versionInfo);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message message = Message.obtain();
                        message.what = 100;
                        message.arg1 = 1003;
                        AppConfig.messageHandler.sendMessage(message);
                        dialog.cancel();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Posts 100 with arg1 1003 before creating the downloader. Each call builds a new
     * ApkDownloader, which registers its own receiver and cancels any earlier stored download.
     */
    public void startAppDownload(Context context,AppVersionInfo versionInfo){
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = 1003;
        AppConfig.messageHandler.sendMessage(message);

        ApkDownloader downloader = new ApkDownloader(
                context,
                versionInfo.getURL(),
                versionInfo.getApkName(),
                versionInfo.getVersionCode()+"",
                "兰图绘",
                "版本升级"
        );
        downloader.startDownload();
    }
     /**
      * Only a strictly larger server version code shows the dialog and returns true. For example,
      * installed 12 against server 13 shows it, while 13 against 13 posts 100 with arg1 1003 and
      * returns false, as a null lastVersionInfo does.
      */
     public boolean checkUpdate(Context context,AppVersionInfo lastVersionInfo) {
         if (lastVersionInfo != null) {
             int curVersion = StringUtil.getVersionCode(context);
             int lastVersion = lastVersionInfo.getVersionCode();
             Log.i("AppUpdateTool", "AppVersionCode[Cur-Last]" + curVersion + "-" + lastVersion);
              if(curVersion < lastVersion){
                  showUpdateDialog(context,lastVersionInfo);
                  return true;
              }
          }
         Message message = new Message();
         message.what = 100;
         message.arg1 = 1003;
         AppConfig.messageHandler.sendMessage(message);
         return false;
     }
     /**
      * Returns at once; the result arrives later through the message handler.
      */
     public void  checkAppUpdate(){
         requestVersionInfo(AppConfig.appVersionUrl);
     }
    public AppUpdateChecker(Context context) {
        this.context = context;
    }
}

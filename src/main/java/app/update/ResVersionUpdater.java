/*
 * Fetches resource version info from AppConfig.resVersionUrl and keeps the newest in
 * PreferenceStore under "resversion" as JSON. A fetched version with a higher beta code or a
 * higher version code replaces the stored one and sets the isClearCache flag. Every path ends by
 * sending what 100 with arg1 1004 to AppConfig.messageHandler: saveVersionInfo sends it itself,
 * and the failure branches and the catch send their own.
 */
package app.update;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.melrovo.ldmap.entity.ResVersionInfo;

import app.files.JsonUtils;
import app.files.PreferenceStore;

import app.config.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResVersionUpdater {
    Context context;
    String logTag="ResUpdateTool";
    public ResVersionUpdater(Context context) {
        this.context = context;
    }



    /**
     * A null versionInfo skips storage but still posts the message.
     */
    private void saveVersionInfo(ResVersionInfo versionInfo) {
        if(versionInfo!=null) {
           String version= PreferenceStore.getString(context,"resversion");
           if(version=="") {
               PreferenceStore.putString(context, "resversion", JsonUtils.toJson(versionInfo));


           }else{
               Log.i(logTag,""+version);
               // Stored JSON that fails to parse throws out of this method, and the catch in
               // onResponse then posts the 1004 message instead.
               ResVersionInfo resVerInfo= JsonUtils.fromJson(version,  ResVersionInfo.class);
               // Either code being higher counts as newer; for example, stored beta 2 and version
               // 5 against fetched beta 1 and version 6 is saved, because 5 < 6.
               if(resVerInfo.resBetaCode < versionInfo.resBetaCode || resVerInfo.resVerCode < versionInfo.resVerCode) {
                   PreferenceStore.putString(context, "resversion", JsonUtils.toJson(versionInfo));
                   // Sets the same isClearCache flag that ApkDownloader.installApk sets.
                   PreferenceStore.putBoolean(context, "isClearCache", true);

               }

           }
        }
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = 1004;
        AppConfig.messageHandler.sendMessage(message);
    }


    /**
     * The callbacks run on an OkHttp worker thread, so the PreferenceStore reads and writes in
     * saveVersionInfo happen there.
     */
    private void requestVersion(String resVersionUrl) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(resVersionUrl)
                        .addHeader("Referer",AppConfig.baseUrl + "/")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 请求失败时执行
                        Log.e("okhttp-ResUpdateTool","onFailure："+e.getMessage());
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = 1004;
                        AppConfig.messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                String result = response.body().string();
                                Log.i("okhttp-ResUpdateTool", "onResponse: " + result);
                                ResVersionInfo versionInfo =JsonUtils.fromJson(result, ResVersionInfo.class);
                                saveVersionInfo(versionInfo);

                            } catch (Exception e) {
                                Log.e("okhttp-Susscee-catch", "" + e.getMessage());
                                AppConfig.messageHandler.sendMessage(Message.obtain(null, 100, 1004, 0));
                            }
                        }else{
                            Log.i("okhttp-AppUpdateTool", "onResponse-error: "+response.code()+"|"+response.message());
                            Message message = new Message();
                            message.what = 100;
                            message.arg1 = 1004;
                            AppConfig.messageHandler.sendMessage(message);
                        }
                    }
                });

    }
    /**
     * Returns at once; the outcome is reported only through the 1004 message.
     */
    public void checkVersion() {
        requestVersion(AppConfig.resVersionUrl);
    }
}

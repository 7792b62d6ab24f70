/*
 * Fetches a JSON string array from AppConfig.landscapeUrl with OkHttp and, when it parses to a
 * non-null array, stores it in the static AppConfig.landscapeResources. Every outcome, success or
 * failure, then sends what 100 with arg1 1009 to AppConfig.messageHandler. So the receiver learns
 * that the request has finished, but not whether the list changed.
 */
package app.update;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import app.files.JsonUtils;

import app.config.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LandscapeResUpdater {
    Context context;
    String logTag="ResUpdateTool";
    public LandscapeResUpdater(Context context) {
        this.context = context;
    }
    /**
     * The callbacks run on an OkHttp worker thread, so the static field is written on that thread
     * before the message is sent.
     */
    private void requestResources(String landscapeUrl) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(landscapeUrl)
                        .addHeader("Referer",AppConfig.baseUrl + "/")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 请求失败时执行
                        Log.e("okhttp-LandscapeTools","onFailure"+e.getMessage());
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = 1009;
                        AppConfig.messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                String result = response.body().string();
                                Log.i("okhttp-LandscapeTools", "onResponse: " + result);
                                String[] landscapeResList =JsonUtils.fromJson(result, String[].class);
                                // A null parse result keeps the list that was already there.
                                if (landscapeResList != null) {
                                    AppConfig.landscapeResources = landscapeResList;
                                }
                                Message message = new Message();
                                message.what = 100;
                                message.arg1 = 1009;
                                AppConfig.messageHandler.sendMessage(message);

                            } catch (Exception e) {
                                // Exceptions from reading or parsing leave the list unchanged and
                                // report the same 1009 code as a success.
                                Log.e("okhttp-LandscapeTools-Susscee-catch", "" + e.getMessage());
                                AppConfig.messageHandler.sendMessage(Message.obtain(null, 100, 1009, 0));
                            }
                        }else{
                            Log.i("okhttp-AppUpdateTool", "onResponse-error: "+response.code()+"|"+response.message());
                            Message message = new Message();
                            message.what = 100;
                            message.arg1 = 1009;
                            AppConfig.messageHandler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Returns at once; completion is signalled only through the handler message.
     */
    public  void  checkResources() {

         requestResources(AppConfig.landscapeUrl);
    }

}

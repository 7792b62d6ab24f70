/*
 * Receives the result of a login flow through the tauth IUiListener callbacks and, on success,
 * passes the returned access token to the main activity's sendcode. The onError and onCancel
 * callbacks do nothing.
 */
package com.melrovo.ldmap.QQ;

import android.util.Log;

import com.melrovo.common.GlobarVar;
import com.melrovo.ldmap.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginListener implements IUiListener {

    private String TAG="QQLoginListener";

    @Override
    public void onComplete(Object response) {
        Log.e(TAG,"response:"+response);
        try {
            // The response is cast to JSONObject. If the access_token field is missing, the
            // JSONException is only printed and sendcode is not called.
            JSONObject obj = (JSONObject) response;
            String access_token = obj.getString("access_token");
            ((MainActivity)GlobarVar.MainApp).sendcode(access_token,0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}

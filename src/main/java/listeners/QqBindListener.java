/*
 * Receives the QQ SDK's bind result and posts the access token through the shared handler.
 */
package listeners;

import android.os.Message;
import android.util.Log;

import com.melrovo.common.GlobarVar;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the access token of a QQ bind to the page screen as message 502.
 */
public class QqBindListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        try {
            // Message.obtain takes a message from the pool; once sent, it belongs to the handler.
            Message message = Message.obtain();
            message.what = 502;
            message.obj = ((JSONObject) response).getString("access_token");
            GlobarVar.handler.sendMessage(message);
        } catch (JSONException e) {
            // A response without access_token is only logged, and no message is sent.
            Log.e("QqBindListener", "" + e.getMessage());
        }
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}

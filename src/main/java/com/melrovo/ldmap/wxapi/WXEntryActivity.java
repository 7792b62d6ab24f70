package com.melrovo.ldmap.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.melrovo.common.GlobarVar;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers to. A granted sign-in goes to the page screen with its code: 402 for
 * a login, 403 for a bind (told apart by the request's state).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, GlobarVar.WECHAT_APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            Message message = Message.obtain();
            message.what = auth.state.endsWith("微信绑定") ? 403 : 402;
            message.obj = auth.code;
            GlobarVar.handler.sendMessage(message);
        }
    }
}

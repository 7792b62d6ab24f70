/*
 * Keeps one WeChat API object for the process, created and registered with the app id on the first
 * getInstance call, and sends web page cards through it. Callers build a card with
 * createShareMessage and then pass it to share along with a scene.
 */
package com.melrovo.ldmap.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.melrovo.common.GlobarVar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat. The scene is WeChat's: 0 a chat, 1 moments.
 */
public class WxShareHelper {
    private static WxShareHelper instance;
    private final IWXAPI api;

    /**
     * A web page card: link, title, description and thumbnail.
     */
    public static class WxShareMessage {
        final WXMediaMessage media;

        WxShareMessage(WXMediaMessage media) {
            this.media = media;
        }
    }

    private WxShareHelper(Context context) {
        // The application context is used, so the long-lived singleton holds no Activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), GlobarVar.WECHAT_APP_ID, true);
        api.registerApp(GlobarVar.WECHAT_APP_ID);
    }

    public static synchronized WxShareHelper getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new WxShareHelper(context);
        }
        return instance;
    }

    public WxShareMessage createShareMessage(String title, String description, String url, Bitmap thumb) {
        WXMediaMessage media = new WXMediaMessage(new WXWebpageObject(url));
        media.title = title;
        media.description = description;
        if (thumb != null) {
            // WeChat refuses thumbnails over 32 KB
            media.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        return new WxShareMessage(media);
    }

    public void share(WxShareMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond stamp gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message.media;
        req.scene = scene;
        api.sendReq(req);
    }
}

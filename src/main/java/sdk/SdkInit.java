package sdk;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Umeng's statistics SDK: prepared at every start, started only after the privacy consent.
 */
public class SdkInit {
    public static String appKey = "UMENG_APPKEY_PLACEHOLDER";
    public static String channel = "Umeng";

    public static void init(Context context) {
        UMConfigure.preInit(context, appKey, channel);
    }

    public static void start(Context context) {
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}

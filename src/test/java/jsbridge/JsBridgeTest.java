/*
 * Tests the JsBridge object that pages call, run against a bare AppCompatActivity. setUp points
 * AppConfig.handler at a recorder that appends every message to sent. Tests then assert on what
 * the bridge asked the app to do, looking messages up by their what code through Support.find. The
 * tests cover stored preferences and version values, messages for page requests, location
 * permission and tracking, the compass heading, sign-in through WeChat and QQ including a bind
 * routed into SubWebViewActivity, and map-app navigation.
 */
package jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrovo.ldmap.R;
import com.melrovo.ldmap.SubWebViewActivity;
import com.melrovo.ldmap.SubWebViewActivityTest;
import com.melrovo.ldmap.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.config.AppConfig;
import app.files.AppIdUtil;
import app.files.LocationUtils;
import app.files.PreferenceStore;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Filled by the recorder handler. pageRequestsBecomeMessages reads its first three entries by
     * index, so their order matters there.
     */
    private final List<Message> sent = Support.list();
    private AppCompatActivity activity;
    private JsBridge bridge;

    @Before
    public void setUp() {
        AppConfig.handler = Support.recorder(sent);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        bridge = new JsBridge(activity);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preferencesVersionsAndAppId() {
        // Defaults are checked before any setter runs: circle radius 500 and first-show-skip true.
        assertEquals("500", bridge.GetCircleRadius());
        bridge.SetCircleRadius("800");
        assertEquals("800", bridge.GetCircleRadius());
        assertTrue(bridge.GetFirstShowSkip());
        bridge.SetKeepCenter(true);
        bridge.AddGPSPoi("p1");
        bridge.SetIsSkipIndex(true);
        bridge.isAddLocationForPhoto(true);
        assertTrue(bridge.IsKeppCenter() && bridge.GetIsSkipIndex());
        assertTrue(PreferenceStore.getBoolean(activity, "isAddLocation"));
        assertEquals("p1", bridge.isGPSPoi());
        bridge.RemoveGPSPoi();
        assertEquals("", bridge.isGPSPoi());

        // getResVerCode gives -1 until a resversion JSON is stored, then that JSON's resVerCode as
        // text, here 7.
        assertEquals("-1", bridge.getResVerCode());
        PreferenceStore.putString(activity, "resversion", "{\"resVerCode\": 7}");
        assertEquals("7", bridge.getResVerCode());
        assertEquals("1.0", bridge.getVersionName());
        assertEquals("1", bridge.getVersionCode());
        // Only the id AppIdUtil yields for this activity matches.
        assertTrue(bridge.checkAppUniqueID(AppIdUtil.getAppId(activity)));
        assertFalse(bridge.checkAppUniqueID("another-device"));
    }

    @Test
    public void pageRequestsBecomeMessages() {
        bridge.LoginByFinger();
        bridge.BindByFinger();
        bridge.webViewBack();
        bridge.clearWebViewPage(5);
        bridge.SetSwipeRefreshLayout(true);
        idle();
        // LoginByFinger, BindByFinger and webViewBack land first in call order. The
        // clearWebViewPage and SetSwipeRefreshLayout messages are found by code (305 with arg1 5,
        // 202 with obj true) rather than by position.
        assertEquals("LOGIN", sent.get(0).obj);
        assertEquals("BIND", sent.get(1).obj);
        assertEquals(304, sent.get(2).what);
        assertEquals(5, Support.find(sent, 305).arg1);
        assertEquals(true, Support.find(sent, 202).obj);
    }

    @Test
    public void locationAsksForPermissionThenAnswersAndFollows() {
        // Without permission, LocationCenter returns null and hasOpenGps requests coarse location,
        // storing CenterPoint under Permission_Location_Action.
        assertNull(bridge.LocationCenter());
        assertFalse(bridge.hasOpenGps("CenterPoint"));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("CenterPoint", PreferenceStore.getString(activity, "Permission_Location_Action"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.25);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // LocationUtils keeps a static instance. Clearing it makes the next call build one against
        // the shadow manager with the granted permissions and seeded last-known fixes. Latitude
        // and longitude are joined by a semicolon, so 30.5 and 114.25 give 30.5;114.25, and a
        // repeated call still leaves exactly one GPS listener.
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        assertEquals("30.5;114.25", bridge.LocationCenter());
        bridge.LocationCenter();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // OpenLocation_CenterPoint starts a worker that sends a 302 message carrying a
        // setLocation4CenterPoint call. That worker is found as the thread with a JsBridge inner
        // class on its stack, and a second request must let it end.
        assertTrue(bridge.OpenLocation_CenterPoint());
        Support.await(() -> Support.find(sent, 302) != null);
        assertTrue(((String) Support.find(sent, 302).obj).contains("setLocation4CenterPoint('30.5;114.25')"));
        Thread first = Thread.getAllStackTraces().entrySet().stream().filter(thread -> java.util.Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith("jsbridge.JsBridge$"))).findFirst().get().getKey();
        assertTrue(bridge.OpenLocation_CenterPoint()); // asked again: the first worker thread ends
        Support.await(() -> !first.isAlive());
    }

    @Test
    public void circleShowSendsTheCompassHeading() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor's first value is the heading. Sending 123.456 must produce
        // UpdateAzimuth(123.46), rounded to two decimals, in the 302 message.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        bridge.SetCircleShow(true);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[]{123.456f, 0, 0}).build());
        idle();
        assertTrue(((String) Support.find(sent, 302).obj).contains("UpdateAzimuth(123.46)"));
    }

    @Test
    public void signInThroughWeChatAndQq() throws Exception {
        // Without the apps installed, each call only shows an install-first toast.
        bridge.LoginByWX();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        bridge.BindByQQ();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

        Support.installQq(activity);
        // The bind goes through the JsBridge registered as Ldmap_app in a real SubWebViewActivity,
        // so the login result comes back as that activity's result. The LOGIN intent is answered
        // with token t1, and the page must receive qq_bind('t1').
        SubWebViewActivity sub = SubWebViewActivityTest.open();
        WebView page = (WebView) ((X5WebView) sub.findViewById(R.id.subwebView)).getView();
        ((JsBridge) shadowOf(page).getJavascriptInterface("Ldmap_app")).BindByQQ();
        Intent login = shadowOf(sub).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.tauth.LOGIN", login.getAction());
        shadowOf(sub).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("response", "{\"access_token\": \"t1\"}"));
        idle();
        assertEquals("javascript:qq_bind('t1')", SubWebViewActivityTest.loaded(sub));
    }

    @Test
    public void navigationOpensTheMapApps() {
        // The page passes complete map-app URIs, which are started unchanged as intent data.
        bridge.OpenNavigationForBaidu("baidumap://map/marker?location=30.5,114.25");
        assertEquals("baidumap://map/marker?location=30.5,114.25", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge.OpenNavigationForGaode("androidamap://viewMap?lat=30.5&lon=114.25");
        assertEquals("androidamap://viewMap?lat=30.5&lon=114.25", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

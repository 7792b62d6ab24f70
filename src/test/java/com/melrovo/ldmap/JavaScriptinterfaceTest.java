/*
 * Exercises the JavaScriptinterface bridge that map pages call. It covers loading, filtering and
 * editing a feature set, per-user GPS points and circle settings, the compass on the map screen,
 * handing navigation to another app, and saving downloads. Edits land in static GlobarVar state
 * (sFeatures, pois_show), which the assertions read directly, so each call in a test sees what the
 * calls before it left. FEATURES is package-visible because GeoToolsTest reuses it.
 */
package com.melrovo.ldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.os.Environment;

import com.melrovo.common.GlobarVar;
import com.melrovo.entity.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.files.LocationUtils;
import stubserver.StubServer;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptinterfaceTest {
    /**
     * Holds three points: p1 and p2 in group g1, 0.01 apart, and p3 far off at (20, 20) with no
     * group. It also holds one polyline l1 with 2 vertices and one polygon g1 with 3 vertices.
     */
    static final String FEATURES = "{\"point\": [{\"feature_id\": \"p1\", \"group_id\": \"g1\", \"x\": 1, \"y\": 1},"
            + " {\"feature_id\": \"p2\", \"group_id\": \"g1\", \"x\": 1.01, \"y\": 1.01}, {\"feature_id\": \"p3\", \"x\": 20, \"y\": 20}],"
            + " \"polyline\": [{\"feature_id\": \"l1\", \"geometry\": [{\"x\": 0, \"y\": 0}, {\"x\": 1, \"y\": 1}]}],"
            + " \"polygon\": [{\"feature_id\": \"g1\", \"geometry\": [{\"x\": 0, \"y\": 0}, {\"x\": 1, \"y\": 0}, {\"x\": 1, \"y\": 1}]}]}";
    private Activity activity;
    private JavaScriptinterface bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new JavaScriptinterface(activity);
    }

    @Test
    public void featureSourceIsFilteredAndEdited() {
        bridge.setSearchFeature("p3");
        bridge.setFeatureSource(FEATURES);
        // p2 overlaps p1 at zoom 10; p3 lies outside the box but is the highlighted one
        assertEquals("[p1, p3]", ids(bridge.filterPoints("10", 0, 0, 10, 10)));
        // Zoom "-1" brings p2 back, so no overlap thinning is applied at that value.
        assertEquals("[p1, p2, p3]", ids(bridge.filterPoints("-1", 0, 0, 10, 10)));
        // The box is widened to 30 by 30 so that all three points lie inside it. Only p1 and p2
        // come back, so the array names the groups to show, and p3, which has no group, is dropped
        // even though it is still the search feature.
        bridge.setPointsVisable(new String[]{"g1"}, null, null);
        assertEquals("[p1, p2]", ids(bridge.filterPoints("-1", 0, 0, 30, 30)));
        // Splitting on the quoted key x and subtracting 1 counts its occurrences. 3 points, 2
        // polyline vertices and 3 polygon vertices give 8, the number the assertion expects.
        assertEquals(8, bridge.getAllPoints().split("\"x\"").length - 1);
        assertTrue(bridge.getPolyline().contains("l1") && bridge.getPolygon().contains("g1"));

        // Adding p4 makes four points. Moving p1 to (2, 2) is checked at index 0 of both sFeatures
        // and pois_show, so one call has to update both lists.
        bridge.setNewFeature("{\"feature_id\": \"p4\", \"x\": 5, \"y\": 5}");
        assertEquals(4, GlobarVar.sFeatures.point.size());
        bridge.setMoveFeature("p1", 2, 2);
        assertEquals(2f, GlobarVar.sFeatures.point.get(0).x, 0);
        assertEquals(2f, GlobarVar.pois_show.get(0).x, 0);
        // x and y are passed as strings. Index 1 of pois_show is expected to be p2, the second
        // point of the last filtered result [p1, p2].
        bridge.updatePointGeometry("p2", "3", "4");
        assertEquals(4f, GlobarVar.pois_show.get(1).y, 0);
        // Deleting p2 leaves three points (p1, p3, p4). The two-argument form names the geometry
        // type, and removing the only polyline leaves "[]".
        bridge.setDeleteFeature("p2");
        bridge.setDeleteFeature("polyline", "l1");
        assertEquals(3, GlobarVar.sFeatures.point.size());
        assertEquals("[]", bridge.getPolyline());

        // An empty source makes getPolyline return "{}" rather than the "[]" of an empty layer.
        bridge.setFeatureSource("");
        assertEquals("{}", bridge.getPolyline());
    }

    /**
     * Parses the bridge's JSON array of GeoPoint and joins the feature ids in order, giving
     * strings such as "[p1, p3]" that compare directly with the expectations.
     */
    private static String ids(String json) {
        StringBuilder out = new StringBuilder();
        for (GeoPoint p : new com.google.gson.Gson().fromJson(json, GeoPoint[].class)) {
            out.append(out.length() == 0 ? "" : ", ").append(p.feature_id);
        }
        return "[" + out + "]";
    }

    @Test
    public void gpsPoiAndCircleArePerUser() {
        // GPS points are kept per user and map, so u2 does not see u1's p1 on m1. The radius is
        // "500" until SetCircleRadius changes it.
        bridge.SetMapUserInfo("u1", "m1", 1);
        assertTrue(bridge.AddGPSPoi("u1", "m1", "p1"));
        assertTrue(bridge.isGPSPoi("u1", "m1", "p1"));
        assertFalse(bridge.isGPSPoi("u2", "m1", "p1"));
        bridge.RemoveGPSPoi("u1", "m1", "p1");
        assertFalse(bridge.isGPSPoi("u1", "m1", "p1"));
        assertEquals("500", bridge.GetCircleRadius());
        bridge.SetCircleRadius("800");
        assertEquals("800", bridge.GetCircleRadius());

        // Nulls the static instance field of LocationUtils, so no instance left by an earlier test
        // is used here. GetCircleShow then follows the GPS provider: it is false once the provider
        // is off, even after SetCircleShow(true).
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.SetCircleShow(true);
        assertTrue(bridge.GetCircleShow());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(bridge.GetCircleShow());
    }

    @Test
    public void circleShownByThePageTurnsTheMapsCompassOn() {
        // Uses the bridge the map screen registered on its WebView under Ldmap_app, not the one
        // from setUp, so the calls reach that activity. An orientation reading of 123.456 then
        // loads UpdateAzimuth with the value rounded to two places, 123.46.
        MapViewActivity map = MapViewActivityTest.open();
        X5WebView web = map.findViewById(R.id.mapWeb);
        JavaScriptinterface page = (JavaScriptinterface) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("Ldmap_app");
        page.SetMapUserInfo("u1", "m1", 1);
        page.SetCircleShow(true);
        map.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{123.456f, 0, 0}).build());
        assertEquals("javascript:UpdateAzimuth(123.46)", MapViewActivityTest.loaded(map));
    }

    @Test
    public void navigationOpensBaiduOrGaode() {
        // With neither package installed, only a toast is shown. With com.autonavi.minimap
        // installed, the link carries lat 39.908… and lon 116.397… instead of the given 39.915 and
        // 116.404, so the coordinates are converted for that app. Once com.baidu.BaiduMap is
        // installed too, its link is started with the coordinates unchanged, so it is preferred
        // when both are present.
        bridge.OpenNavigation("P", "C", 39.915, 116.404);
        assertEquals("请先安装百度地图或高德地图", ShadowToast.getTextOfLatestToast());
        Support.install(activity, "com.autonavi.minimap");
        bridge.OpenNavigation("P", "C", 39.915, 116.404);
        String gaode = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(gaode, gaode.startsWith("androidamap://viewMap?sourceApplication=ldmap&poiname=P&lat=39.908"));
        assertTrue(gaode, gaode.contains("&lon=116.397"));
        Support.install(activity, "com.baidu.BaiduMap");
        bridge.OpenNavigation("P", "C", 39.915, 116.404);
        assertEquals("baidumap://map/marker?location=39.915,116.404&title=P&content=C&output=html",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadFileSavesIntoTheAppFolder() throws Exception {
        StubServer server = Support.serve("files/plan.bin", "plan");
        try {
            // The thread is joined before the server stops, so the file is on disk when it is
            // read. The completion toast is still awaited rather than asserted at once.
            Thread page = new Thread(() -> bridge.DownloadFile(Support.HOST + "/files/plan.bin", "plan.bin"));
            page.start(); // the page calls the bridge on a thread of its own
            page.join();
        } finally {
            server.stop();
        }
        // The file is saved under melrovo/ldmap/download in external storage, named by the second
        // argument of DownloadFile.
        File saved = new File(Environment.getExternalStorageDirectory(), "melrovo/ldmap/download/plan.bin");
        assertEquals("plan", new String(Files.readAllBytes(saved.toPath())));
        Support.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
    }
}

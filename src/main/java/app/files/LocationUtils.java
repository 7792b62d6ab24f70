/*
 * Tracks the device location in static state and pushes position changes into a web page by
 * posting JavaScript strings to AppConfig.handler. getInstance stores the Activity, creates the
 * LocationManager on first use, registers a GPS listener and starts the polling thread while
 * threadRunning is false. The listener writes lastLocation and sets gpsFix. The polling thread
 * reads lastLocation, falls back to the network provider's last-known position while there is no
 * fix, and posts scripts when the position changes. All fields are static, so all callers share
 * one manager, listener, location and Activity, and getInstance must run before the methods that
 * use activity or locationManager directly.
 */
package app.files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import app.config.AppConfig;

@SuppressLint("NewApi")
public class LocationUtils {
    private static LocationUtils instance;
    private static LocationManager locationManager; // LOCATION 实例
    private static LocationListener locationListener; // LocationListener监听器
    /**
     * Most recent position, written by the listener, by fetchLastLocation and by the polling
     * thread; it is null until one is found, and set back to null when onStatusChanged reports
     * status 0.
     */
    private static Location lastLocation;
    /**
     * Activity from the latest getInstance call; the permission checks, preference reads, dialogs
     * and toasts in this class all go through it.
     */
    private static Activity activity;

    /**
     * Set true by the listener on its first location callback and never reset in this class; while
     * it is false, the polling thread and fetchLastLocation read the network provider instead of
     * GPS.
     */
    private static boolean gpsFix = false;

    private static boolean threadRunning = false;

    /**
     * Polls every 10 seconds. When the cached position changes, it posts JavaScript strings to
     * AppConfig.handler with what = 302. The loop has no exit, so threadRunning stays true once
     * set; it is set before the thread starts, so a second call meanwhile starts no other.
     */
    public static void startLocationThread() {
        LocationUtils.setThreadRunning(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationUtils.setThreadRunning(true);
                // Both start at 0, so the first real position counts as a change and is handled; a
                // position exactly at 0,0 would not be handled until it moves.
                double lastLat = 0;
                double lastLng = 0;
                while (true) {
                    try {
                        // The thread sleeps before each check, so the first check runs 10 seconds
                        // after start; an interrupt only ends one wait early, because the loop
                        // carries on.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Any exception in this block, such as one from a null Activity or manager, is
                    // dropped, and the loop goes on with whatever lastLocation holds.
                    try {
                        if (LocationUtils.getLastLocation() == null) {
                            LocationUtils.setLastLocation(LocationUtils.fetchLastLocation());
                        }
                        // While there is no GPS fix, each pass overwrites lastLocation with the
                        // network provider's last-known position, provided either location
                        // permission is granted; once there is a fix, the listener's updates are
                        // left in place.
                        if (!gpsFix && (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            LocationUtils.setLastLocation(LocationUtils.getLocationManager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                        }
                    } catch (Exception ex) {

                    }
                    Location ll = LocationUtils.getLastLocation();
                    if (ll == null) {
                        continue;
                    }
                    double lat = ll.getLatitude();
                    double lng = ll.getLongitude();
                    // Exact double comparison: a position that has not moved is handled only once,
                    // on the first pass that sees it.
                    if (lastLat == lat && lastLng == lng) {
                        continue;
                    }
                    // The circle script is sent only while the CircleShow preference is true; it
                    // carries the position as "lat;lng", for example "30.5;114.3", together with
                    // the IsKeepCenter preference.
                    boolean active = LocationUtils.isCircleShown();
                    if (active) {
                        String location = Double.toString(lat) + ";" + Double.toString(lng);
                        boolean isKeepCenter = PreferenceStore.getBoolean(getActivity(), "IsKeepCenter");
                        Message msg = new Message();
                        msg.what = 302;
                        msg.obj = "(function AppFunc_RefreshCirclePoi(){       try{         if(center_circle!=undefined) {             setLocationCenter('" + location + "'," + isKeepCenter + ")}       }catch(e){ }    })()";
                        AppConfig.handler.sendMessage(msg);
                    }
                    Log.i("LocationUtils", "1231231");
                    // getSavedGpsPoi returns an empty string when GPSPoi is unset, so the isEmpty
                    // check skips this branch in that case.
                    String active_gps_poi = LocationUtils.getSavedGpsPoi();
                    if (!active_gps_poi.isEmpty()) {
                        double[] wgs84 = null;
                        try {
                            // If the conversion throws, wgs84 stays null and the check below skips
                            // the post.
                            wgs84 = CoordinateTransform.toWgs84(lat, lng);
                        } catch (Exception ex1) {

                        }
                        // A zero in either coordinate is treated as no result and nothing is
                        // posted.
                        if (wgs84 != null && wgs84[0] != 0 && wgs84[1] != 0) {
                            String script = "(function AppFunc_RefreshGpsPoi(){       try{        plugins.anno_ctrl.refreshGpsPoi('" + active_gps_poi + "', " + Double.toString(wgs84[0]) + ", " + Double.toString(wgs84[1]) + ");       }catch(e){ }    })()";
                            Message msg = Message.obtain();
                            msg.what = 302;
                            msg.obj = script;
                            AppConfig.handler.sendMessage(msg);
                        }
                    }
                    // The last position is updated even when neither script was sent, so a
                    // position whose scripts were skipped by the preferences is not handled again
                    // while it stays the same.
                    lastLat = lat;
                    lastLng = lng;
                }

            }
        }).start();
    }

    /**
     * Reads through the static activity; PreferenceStore returns false when the key is missing or
     * the read fails.
     */
    public static boolean isCircleShown() {
        return PreferenceStore.getBoolean(activity, "CircleShow");
    }

    public static String getSavedGpsPoi() {

        return PreferenceStore.getString(activity, "GPSPoi");
    }

    /**
     * Relies on locationManager and activity being set by getInstance; an exception here, for
     * example from a null manager, is logged and shown as a toast.
     */
    public static void showGpsDisabledDialog() {
        // GPS未开启时弹出打开GPS的对话框
        try {
            if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("GPS未打开，是否打开?");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                // Opens the system location settings with request code 4, which
                                // the Activity's onActivityResult receives when it returns.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivityForResult(intent, 4);
                            }
                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();// 显示对话框
            }
        } catch (Exception ex) {
            Log.e("LocationUtils", ex.getMessage());
            Toast.makeText(activity, "GPS打开出错", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call removes the listener before, builds a new one and replaces the static reference.
     * Without either location permission, the listener is created but never registered.
     */
    public static void startLocationUpdates() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            int myRundomCount = 0;

            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // 无服务时把最后一个定位设置为空
                if (status == 0) {
                    LocationUtils.setLastLocation(null);
                }
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
            }

            // 当位置改变的时候回调
            @Override
            public void onLocationChanged(Location location) {
                // 如果实时位置发生改变时标示GPS搜索还是有效的
                LocationUtils.setGpsFix(true);
                LocationUtils.setLastLocation(location);

                if (myRundomCount == 10) {
                    myRundomCount = 0;
                }
                myRundomCount++;
            }
        };

        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for GPS updates no more often than every 1000 ms and with no minimum distance,
        // delivered to the listener built above.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
    }

    /**
     * The stored activity is replaced on every call, while the manager is created only once. Each
     * call also runs startLocationUpdates, which re-registers the listener.
     */
    public static LocationUtils getInstance(Activity activity) {
        LocationUtils.activity = activity;
        if (instance == null) {
            try {
                instance = new LocationUtils();
                // If creation throws, both static references are reset to null, so this call
                // returns null and a later call tries again.
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception ex) {
                instance = null;
                locationManager = null;
            }
        }
        try {
            startLocationUpdates();
            if (!threadRunning) {
                Log.i("GPS Thread", "open");
                startLocationThread();
            }
        } catch (Exception e) {
            Log.e("LocationUtils", e.getMessage());
        }
        return instance;
    }

    /**
     * Returns null without either location permission. Otherwise it clears the shared lastLocation
     * and reloads it from the GPS provider's last-known position when gpsFix is set, or from the
     * network provider when it is not; if that throws, a toast is shown and null is returned.
     */
    public static android.location.Location fetchLastLocation() {
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        lastLocation = null;
        try {

            if (gpsFix) {
                // GPS状态为好的话，采用GPS定位
                lastLocation = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);

            } else if (!gpsFix) {
                // GPS状态不好，采用基站定位
                // 从基站定位系统获取最后一次定位信息
                lastLocation = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            // 吐丝提示最后一次获取的地理位置出现异常
            Toast.makeText(activity, "获取定位信息失败", Toast.LENGTH_LONG).show();
        }
        // 返回最后一次定位所获取得实时地理位置
        return lastLocation;
    }

    /**
     * Calls getInstance with the stored activity if no instance exists yet, then reports whether
     * the GPS provider is enabled; any exception counts as disabled and is shown as a toast.
     */
    public static boolean isGpsEnabled() {
        try {
            if (instance == null) {
                instance = getInstance(activity);
            }
            if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                return false;
            }

        } catch (Exception ex) {
            Log.e("LocationUtils", ex.getMessage());
            Toast.makeText(activity, "判断GPS是否开启出错", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Package-private accessors through which the polling thread and the listener read and write
     * the shared static state.
     */
    static Location getLastLocation() {
        return lastLocation;
    }

    static boolean isGpsFix() {
        return gpsFix;
    }

    static LocationManager getLocationManager() {
        return locationManager;
    }

    static Activity getActivity() {
        return activity;
    }

    static void setThreadRunning(boolean threadRunning) {
        LocationUtils.threadRunning = threadRunning;
    }

    static void setLastLocation(Location lastLocation) {
        LocationUtils.lastLocation = lastLocation;
    }

    static void setGpsFix(boolean gpsFix) {
        LocationUtils.gpsFix = gpsFix;
    }
}

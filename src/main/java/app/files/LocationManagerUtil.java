/*
 * Wraps LocationManager in static state: one manager, one platform listener and the looper that
 * listener was registered on. Each requestLocationUpdates call replaces all three together, and
 * removeLocationUpdates clears them. The caller's LocationListener receives last-known, changed
 * and status callbacks through an anonymous platform listener that forwards them. isListening
 * reports whether a registration is in place.
 */
package app.files;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * One location registration for the whole app; a new request replaces the one before, and the
 * worker thread's looper that the replaced or removed registration ran on is quit.
 */
public class LocationManagerUtil {
    private static LocationManager locationManager;
    private static android.location.LocationListener systemListener;
    private static Looper looper;

    public interface LocationListener {
        void onLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    public static void requestLocationUpdates(Context context, long minTime, long minDistance, LocationListener listener) {
        requestLocationUpdates(context, minTime, minDistance, listener, false);
    }

    /**
     * Listens to GPS when it is on, else to the network provider. Updates arrive on the calling
     * thread's looper; with reportLastKnown the provider's last fix is handed over first.
     */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(Context context, long minTime, long minDistance, final LocationListener listener, boolean reportLastKnown) {
        removeLocationUpdates();
        // The caller's thread must have a looper, because the platform request below delivers
        // updates on it. The saved looper is used later only to quit it.
        looper = Looper.myLooper();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is used whenever it is enabled, even before it has a fix. Otherwise the network
        // provider is used, even if that one is off too.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (reportLastKnown) {
            // The last fix may be old. When the provider has none, the result is null and nothing
            // is reported.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLastKnownLocation(last);
            }
        }
        systemListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Changes to a provider's on/off state are ignored; the provider is chosen only once,
            // when the request is made.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Registered after the last-known report, so onLastKnownLocation comes before any
        // onLocationChanged of this request.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, systemListener);
    }

    public static void removeLocationUpdates() {
        if (locationManager != null && systemListener != null) {
            locationManager.removeUpdates(systemListener);
        }
        // Cleared even when no manager was set, so isListening returns false after any removal.
        systemListener = null;
        // The main looper is never quit, because that would stop the UI thread. quitSafely still
        // lets messages that are already due run first.
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quitSafely();
        }
        looper = null;
    }

    public static boolean isListening() {
        return systemListener != null;
    }

    public static boolean isProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

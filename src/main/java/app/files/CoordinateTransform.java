/*
 * Shifts a latitude/longitude pair in two steps: first a polynomial-and-sine offset, then a small
 * polar-coordinate nudge, and it also offers the reverse of that second step. toWgs84 screens the
 * input, passes it to transform for the first offset, then to calcDelta for the second, and any
 * rejection along the way yields {0, 0}. Every method is static and shares only the constants A,
 * EE and X_PI, and every returned pair is ordered {lat, lng}.
 */
package app.files;

public class CoordinateTransform {
    // Returns {0, 0} when a coordinate is not positive or lies outside the covered area.
    public static double[] toWgs84(double x, double y) {
        double[] out = new double[2];
        // The negated form also catches NaN, because NaN > 0 is false; e.g. (-1, 5) returns {0,
        // 0}. x is taken as latitude and y as longitude, the order in which transform hands them
        // to isOutOfChina.
        if (!(x > 0 && y > 0)) {
            out[0] = 0;
            out[1] = 0;
            return out;
        }
        double[] input = new double[2];
        double[] newValue = transform(x, y, input);
        // A null from transform means the point lies outside the bounding box, e.g. latitude 60
        // exceeds 55.8271, so the zero pair is returned.
        if (newValue == null) {
            out[0] = 0;
            out[1] = 0;
            return out;
        }
        double[] result = calcDelta(newValue[0], newValue[1]);
        out[0] = result[0];
        out[1] = result[1];
        return out;
    }

    /**
     * Fills and returns the caller's array with the offset point, or returns null when the point
     * is out of the area. The raw polynomial values are scaled into degrees using curvature terms
     * built from A and EE at the input latitude.
     */
    private static double[] transform(double x, double y, double[] normal) {
        if (isOutOfChina(x, y)) {
            normal[0] = x;
            normal[1] = y;
            return null;
        }
        // Both polynomials take (longitude - 105, latitude - 35), so their x parameter is the
        // longitude offset and y the latitude offset.
        double dLat = transformLat(y - 105.0, x - 35.0);
        double dLng = transformLng(y - 105.0, x - 35.0);
        double radLat = x / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        double magic2 = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic2);
        dLat = (dLat * 180) / ((A * (1 - EE)) / (magic2 * sqrtMagic) * Math.PI);
        dLng = (dLng * 180) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        normal[0] = x + dLat;
        normal[1] = y + dLng;
        return normal;
    }

    private static double transformLat(double x, double y) {
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    private static double transformLng(double x, double y) {
        double lng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lng += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        lng += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        lng += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return lng;
    }

    /**
     * A rectangle test on the raw values; crossing any single edge counts as outside.
     */
    private static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = 52.35987755982988;

    /**
     * Baidu's BD-09 to GCJ-02, the inverse of calcDelta's shift: returns {lat, lng}.
     */
    public static double[] bd09_To_Gcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(t), z * Math.cos(t)};
    }

    /**
     * Converts to polar form, nudges the radius and angle by small coordinate-dependent terms,
     * converts back, then adds fixed offsets of 0.006 to latitude and 0.0065 to longitude;
     * bd09_To_Gcj02 undoes these steps in reverse order.
     */
    private static double[] calcDelta(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double t = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        double outLng = z * Math.cos(t) + 0.0065;
        double outLat = z * Math.sin(t) + 0.006;
        return new double[]{outLat, outLng};
    }
}

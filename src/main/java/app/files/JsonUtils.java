/*
 * Static wrappers over one shared Gson instance that convert objects to JSON text and back; each
 * returns null if that instance is null.
 */
package app.files;

import com.google.gson.Gson;

public class JsonUtils {

    private static Gson gson = new Gson();

    public static String toJson(Object obj) {
        if (gson != null) {
            return gson.toJson(obj);
        }
        return null;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (gson != null) {
            return gson.fromJson(json, clazz);
        }
        return null;
    }
}

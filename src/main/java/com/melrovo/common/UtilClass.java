/*
 * Small stream, URL and package helpers, several of which only forward to PackageUtils or
 * StringUtil. The stream readers read to the end and leave closing the stream to the caller.
 * uncompress puts gzip decoding in front of the same reading path.
 */
package com.melrovo.common;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import app.files.StringUtil;

public class UtilClass {
    public static boolean isOtherAppAvailable(Context context, String packageName) {
        return PackageUtils.isAppInstalled(context, packageName);
    }

    public static byte[] streamToByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads in 8 KB chunks until read returns -1, so the whole stream ends up in memory; an
        // empty stream gives a zero-length array.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static String streamToString(InputStream in) throws IOException {
        return new String(streamToByte(in), StandardCharsets.UTF_8);
    }

    /**
     * Reads gzip data as UTF-8 text.
     */
    public static String uncompress(InputStream in) throws IOException {
        // Neither the passed stream nor the GZIPInputStream wrapper is closed here. Data that is
        // not gzip makes the wrapper's constructor throw an IOException.
        return streamToString(new GZIPInputStream(in));
    }

    /**
     * The query parameters of url by name, e.g. "a.json?zoom=5" gives {zoom=5}.
     */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        // A name that appears more than once keeps only its first value, because getQueryParameter
        // returns the first one. A URL without a query gives an empty map.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static boolean useLoop(String[] array, String value) {
        return StringUtil.contains(array, value);
    }

    public static int getCurrentVersionCode(Context context) {
        return StringUtil.getVersionCode(context);
    }
}

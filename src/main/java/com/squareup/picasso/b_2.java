package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class b_2 extends RequestHandler {
    // length of "file:///android_asset/"
    private static final int d = 22;

    private final Object b = new Object();
    private final Context a;

    private AssetManager c;

    b_2(Context context) {
        this.a = context;
    }

    static String j(Request request) {
        return request.uri.toString().substring(d);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // The AssetManager is fetched lazily once, using a check, then a lock, then a second
        // check.
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = a.getAssets();
                }
            }
        }
        // Calling open throws IOException if the asset does not exist.
        Source source = Okio.source(c.open(j(request)));
        return new Result(source, Picasso.LoadedFrom.DISK);
    }
}

/*
 * A Picasso request handler that serves video thumbnails for URIs whose scheme matches its scheme
 * field.
 */
package app.files;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {

    public String scheme = "video";


    @Override
    public boolean canHandleRequest(Request data) {
        String path = data.uri.getScheme();
        // A URI without a scheme gives null, which equals rejects.
        return scheme.equals(path);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // For "video:/sdcard/a.mp4" the path is "/sdcard/a.mp4"; an empty path returns null
        // instead of a result.
        String filePath = request.uri.getPath();
        if(!TextUtils.isEmpty(filePath)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;
    }
}

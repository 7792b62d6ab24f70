/*
 * Loads images for the picture-selector library through Picasso, choosing a loader by the form of
 * each path. Network and content paths go to the global Picasso.get() as parsed URIs. Video paths
 * go to a second Picasso that carries VideoRequestHandler and get its scheme as a prefix, and
 * anything else is treated as a local file. Each public load first checks the context and does
 * nothing when that check fails. One instance is shared through getInstance, and the video Picasso
 * inside it is created lazily and then reused.
 */
package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.melrovo.ldmap.R;

import validation.ContextValidator;

public class PicassoImageLoader implements ImageEngine {

    /** The one Picasso that also loads video thumbnails, built on first use, and its handler. */
    private Picasso videoPicasso;
    /**
     * The same handler object is registered on the video Picasso and read for its scheme when
     * paths are built, so both sides use the same prefix.
     */
    private final VideoRequestHandler videoRequestHandler = new VideoRequestHandler();

    private PicassoImageLoader() {

    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the application context
     * is used so the long-lived Picasso does not keep the calling activity alive.
     */
    private synchronized Picasso videoPicasso(Context context) {
        if (videoPicasso == null) {
            videoPicasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
        }
        return videoPicasso;
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder only on first access and only once, giving
     * lazy, thread-safe creation without explicit locking.
     */
    public static PicassoImageLoader getInstance() {
        return PicassoImageLoader.InstanceHolder.INSTANCE;
    }

    @Override
    public void loadImage(Context context, String path, ImageView view) {
        // When the context is rejected, the call ends and the view is left as it was.
        if (!ContextValidator.isValid(context))
            return;
        if(PictureMimeType.isHasHttp(path) || PictureMimeType.isContent(path)){
            Picasso.get().load(Uri.parse(path)).into(view);

        }else if (PictureMimeType.isUrlHasVideo(path)) {
            // The video handler is registered only on the video instance. The "video:" prefix
            // makes the handler's scheme check match, e.g. "/sdcard/a.mp4" becomes
            // "video:/sdcard/a.mp4".
            videoPicasso(context)
                    .load(videoRequestHandler.scheme + ":" + path)
                    .into(view);
        } else {
            Picasso.get().load(new File(path)).into(view);
        }
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The long-image view and the completion callback are ignored; the plain three-way routing
        // fills imageView, so the callback is not called here.
        loadImage(context, url, imageView);
    }

    /**
     * Pause and resume act on requests tagged with the given context on the global Picasso; the
     * video Picasso is not touched.
     */
    public void pauseRequests(Context context) {
        Picasso.get().pauseTag(context);
    }

    public void resumeRequests(Context context) {
        Picasso.get().resumeTag(context);
    }

    @Override
    public void loadFolderImage(Context context, String path, ImageView view) {

        if (!ContextValidator.isValid(context))
            return;
        // Folder covers get a 180 by 180 center crop with 8-pixel rounded corners, a placeholder
        // and no fade, the same on all three routes.
        if(PictureMimeType.isHasHttp(path) || PictureMimeType.isContent(path)){
            Picasso.get().load(Uri.parse(path))
                    .resize(180, 180)
                    .centerCrop()
                    .noFade()
                    .transform(new RoundedCornersTransformation( 8f ))
                    .placeholder(R.drawable.ic_placeholder)
                    .into(view);
        }else if (PictureMimeType.isUrlHasVideo(path)) {
            videoPicasso(context)
                    .load(videoRequestHandler.scheme + ":" + path)
                    .resize(180, 180)
                    .centerCrop()
                    .noFade()
                    .transform(new RoundedCornersTransformation( 8f ))
                    .placeholder(R.drawable.ic_placeholder)
                    .into(view);
        } else {
            Picasso.get().load(new File(path))
                    .resize(180, 180)
                    .centerCrop()
                    .noFade()
                    .transform(new RoundedCornersTransformation( 8f ))
                    .placeholder(R.drawable.ic_placeholder)
                    .into(view);
        }
    }

    public void loadResizedImage(Context context, ImageView view, String path, int width, int height) {

        if (!ContextValidator.isValid(context))
            return;

        // Network and content paths are parsed as URIs, any other goes through Uri.fromFile.
        RequestCreator creator = Picasso.get()
                .load(PictureMimeType.isHasHttp(path) || PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path)));

        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888. This
        // method has no video branch, so a video path is opened as a file URI.
        creator.config(Bitmap.Config.RGB_565);
        // If either size is zero or negative, resize is skipped.
        if (width > 0 && height > 0) {
            creator.resize(width, height);
        }
        creator.into(view);

    }

    @Override
    public void loadGridImage(Context context, String path, ImageView view) {
        if (!ContextValidator.isValid(context))
            return;
        // Grid cells get a 200 by 200 center crop with a placeholder and no fade, but no rounding
        // transform.
        if(PictureMimeType.isHasHttp(path) || PictureMimeType.isContent(path)){
            Picasso.get().load(Uri.parse(path))
                    .resize(200, 200)
                    .centerCrop()
                    .noFade()
                    .placeholder(R.drawable.ic_placeholder)
                    .into(view);
        }else if (PictureMimeType.isUrlHasVideo(path)) {
            videoPicasso(context)
                            .load(videoRequestHandler.scheme + ":" + path)
                            .resize(200, 200)
                            .centerCrop()
                            .noFade()
                            .placeholder(R.drawable.ic_placeholder)
                            .into(view);
        } else {
            Picasso.get().load(new File(path))
                    .resize(200, 200)
                    .centerCrop()
                    .noFade()
                    .placeholder(R.drawable.ic_placeholder)
                    .into(view);
        }

    }

    /**
     * Nested so that loading PicassoImageLoader by itself does not create the instance.
     */
    private static final class InstanceHolder {
        static final PicassoImageLoader INSTANCE = new PicassoImageLoader();
    }
}

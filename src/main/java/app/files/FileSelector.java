package app.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.base.util.FileChooserUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * Opens the picker a page's file input asks for and turns the picker's result into the URIs the
 * page receives. Request codes: 101 images, 102 video, 103 panorama, 104 any other file.
 */
public class FileSelector {
    private final Context context;

    public FileSelector(Context context) {
        this.context = context;
    }

    /**
     * types is the page's accept list, e.g. "image/*,"; "pano" is checked before "image".
     */
    public void startSelect(String types) {
        Activity activity = (Activity) context;
        if (types.contains("pano")) {
            PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                    .imageEngine(PicassoImageLoader.getInstance()).maxSelectNum(1).forResult(103);
        } else if (types.contains("image")) {
            PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                    .imageEngine(PicassoImageLoader.getInstance()).maxSelectNum(10).forResult(101);
        } else if (types.contains("video")) {
            PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo())
                    .imageEngine(PicassoImageLoader.getInstance()).maxSelectNum(1).forResult(102);
        } else {
            activity.startActivityForResult(FileChooserUtils.createChooserIntent(), 104);
        }
    }

    /**
     * The picked files, compressed copies where the picker made them.
     */
    public Uri[] mediaUris(Intent data) {
        List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
        Uri[] uris = new Uri[selected.size()];
        for (int i = 0; i < uris.length; i++) {
            LocalMedia media = selected.get(i);
            String path = media.isCompressed() ? media.getCompressPath()
                    : media.getAndroidQToPath() != null ? media.getAndroidQToPath() : media.getRealPath();
            uris[i] = Uri.fromFile(new File(path));
        }
        return uris;
    }

    public Uri[] videoUris(Intent data) {
        return mediaUris(data);
    }

    public Uri[] panoramaUris(Intent data) {
        return mediaUris(data);
    }

    /**
     * The document picker's answer: one URI, or several in its clip data.
     */
    public Uri[] parseUris(Intent data) {
        if (data.getClipData() != null) {
            Uri[] uris = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = data.getClipData().getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }
}

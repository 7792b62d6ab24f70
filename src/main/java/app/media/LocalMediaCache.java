/*
 * Holds process-wide media-picker state in static fields: pending items, a preview selection, a
 * result selection, the folder list and the current folder. Each setter empties its list and
 * refills the same instance, so getters hand out live lists that later set and clear calls change
 * in place. Only the pending-media add, clear and getter are synchronized on the class.
 */
package app.media;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

public final class LocalMediaCache {
    /**
     * Pending items accumulate one at a time through addMedia in insertion order, so index 0 is
     * the first item added since the last clearMedia.
     */
    private static final ArrayList<LocalMedia> pendingMedia = new ArrayList<>();
    private static final ArrayList<LocalMedia> previewMedia = new ArrayList<>();
    private static final ArrayList<LocalMedia> resultMedia = new ArrayList<>();
    private static final ArrayList<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * Null until setCurrentFolder is called.
     */
    private static LocalMediaFolder currentFolder;

    /**
     * A null list is ignored and keeps the current folders; any other list, even an empty one,
     * replaces them.
     */
    public static void setFolders(List<LocalMediaFolder> list) {
        if (list != null) {
            clearFolders();
            folders.addAll(list);
        }
    }

    public static void setResultMedia(ArrayList<LocalMedia> list) {
        if (list != null) {
            clearResultMedia();
            resultMedia.addAll(list);
        }
    }

    public synchronized static void addMedia(LocalMedia local) {
        pendingMedia.add(local);
    }

    /**
     * Expects a non-null list, whose elements are added to the existing preview list.
     */
    public static void setPreviewMedia(ArrayList<LocalMedia> selected) {
        clearPreviewMedia();
        previewMedia.addAll(selected);
    }

    public static void clearFolders() {
        if (folders.size() > 0) {
            folders.clear();
        }
    }

    public static void clearResultMedia() {
        if (resultMedia.size() > 0) {
            resultMedia.clear();
        }
    }

    public static void clearPreviewMedia() {
        if (previewMedia.size() > 0) {
            previewMedia.clear();
        }
    }

    public synchronized static void clearMedia() {
        if (pendingMedia.size() > 0) {
            pendingMedia.clear();
        }
    }

    public static ArrayList<LocalMediaFolder> getFolders() {
        return folders;
    }

    public static LocalMediaFolder getCurrentFolder() {
        return currentFolder;
    }

    public static ArrayList<LocalMedia> getResultMedia() {
        return resultMedia;
    }

    public static int getMediaCount() {
        return pendingMedia.size();
    }

    public static ArrayList<LocalMedia> getPreviewMedia() {
        return previewMedia;
    }

    public synchronized static ArrayList<LocalMedia> getMedia() {
        return pendingMedia;
    }

    /**
     * Returns the path of the earliest pending item, or an empty string when nothing is pending.
     */
    public static String getFirstPath() {
        if (pendingMedia.size() > 0) {
            LocalMedia item = pendingMedia.get(0);
            return item.getPath();
        }
        return "";
    }

    public static void setCurrentFolder(LocalMediaFolder currentFolder) {
        LocalMediaCache.currentFolder = currentFolder;
    }
}

/*
 * Aggregates count-type performance items in a shared map, writes them to numbered files under the
 * app's "perf" directory, and reads queued files back for upload. setCache must be called before
 * collect or flush do anything. The map is held by reference, so the caller's map fills during
 * collect and is emptied by flush, which writes one file per type#event group through saveItems.
 */
package app.perf;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.o0_2;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.report.PerfCountItem;
import app.report.PerfItem;

public class PerfCache implements PerfStore {
    /**
     * "type#event" -> (item id -> item)
     */
    private HashMap<String, HashMap<String, PerfItem>> cache;
    protected Context context;

    public PerfCache(Context context) {
        this.context = context;
    }

    /**
     * Grouping key: type 3 and event "click" give "3#click".
     */
    public static String keyOf(PerfItem item) {
        return String.valueOf(item.type) + "#" + item.event;
    }

    private String buildFilePath(PerfItem item) {
        int mType = item.type;
        String mEvent = item.event;
        String name = "";
        // A non-positive type or an empty event leaves the file name empty.
        if (mType > 0 && !TextUtils.isEmpty(mEvent)) {
            name = String.valueOf(mType) + "#" + mEvent;
        }

        File dir = new File(context.getFilesDir(), "perf");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, name).getAbsolutePath();
    }

    private String findFreeFile(PerfItem item) {
        String path = buildFilePath(item);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Tries up to 20 numbered candidates, e.g. ".../perf/3#click0" to ".../perf/3#click19",
        // and returns the first for which o0_2.d is true; if none is, null comes back and the
        // group is not written.
        for (int i = 0; i < 20; i++) {
            String filePath = path + String.valueOf(i);
            if (o0_2.d(context, filePath)) {
                return filePath;
            }
        }

        return null;
    }

    @Override
    public void uploadPending() {
        String path = "perf";
        String dirName = "perfUploading";
        o0_2.c(context, path, dirName);
        File[] dirs = o0_2.f(context, dirName);

        if (dirs != null && dirs.length > 0) {
            for (File dir : dirs) {
                if (dir != null) {
                    List<String> lines = PerfFileStore.readLines(context, dir.getAbsolutePath());
                    // The file is deleted before its lines are passed on, so it is gone even if
                    // uploadLines fails.
                    dir.delete();
                    uploadLines(lines);
                }
            }
        }
    }

    public void uploadLines(List<String> lines) {
        throw null;
    }

    @Override
    public void flush() {
        if (cache == null) {
            return;
        }

        if (cache.size() > 0) {
            Set<String> keys = cache.keySet();
            for (String key : keys) {
                HashMap<String, PerfItem> map = cache.get(key);
                if (map != null && map.size() > 0) {
                    PerfItem[] items = new PerfItem[map.size()];
                    Collection<PerfItem> values = map.values();
                    values.toArray(items);

                    // Every item in one group shares type and event, which saveItems relies on
                    // when naming the file from the first item.
                    saveItems(items);
                }
            }
        }

        cache.clear();
    }

    public void saveItems(PerfItem[] items) {
        // Needs at least one item; flush only passes non-empty groups.
        String file = findFreeFile(items[0]);
        if (TextUtils.isEmpty(file)) {
            return;
        }

        PerfFileStore.writeItems(file, items);
    }

    @Override
    public void setCache(HashMap<String, HashMap<String, PerfItem>> cache) {
        this.cache = cache;
    }

    @Override
    public void collect(PerfItem item) {
        if (!(item instanceof PerfCountItem)) {
            return;
        }

        if (cache == null) {
            return;
        }

        PerfCountItem eventItem = (PerfCountItem) item;
        String key = keyOf(eventItem); // type + event

        String id = PerfFileStore.itemKey(eventItem);
        HashMap<String, PerfItem> map = cache.get(key);
        if (map == null) {
            map = new HashMap<>();
        }

        PerfCountItem existedItem = (PerfCountItem) map.get(id);
        if (existedItem != null) { // increase the count;
            // The incoming item absorbs the stored totals and replaces it: stored count 2 and
            // value 10 plus incoming count 1 and value 5 leave count 3 and value 15.
            eventItem.count += existedItem.count;
            eventItem.value += existedItem.value;
        }
        map.put(id, eventItem);

        cache.put(key, map);
    }
}

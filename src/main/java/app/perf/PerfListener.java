/*
 * Combines uploading and collecting with a callback receiving items grouped by string key.
 */
package app.perf;

import app.report.PerfItem;

import java.util.ArrayList;
import java.util.HashMap;

public interface PerfListener extends PerfUploader, PerfCollector {
    void onItems(HashMap<String, ArrayList<PerfItem>> group);
}

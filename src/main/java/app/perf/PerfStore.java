/*
 * Combines uploading and collecting with injection of the shared per-group item map.
 */
package app.perf;

import app.report.PerfItem;

import java.util.HashMap;

public interface PerfStore extends PerfUploader, PerfCollector {
    void setCache(HashMap<String, HashMap<String, PerfItem>> cache);
}

/*
 * Contract for accepting performance items and writing out what was gathered.
 */
package app.perf;

import app.report.PerfItem;

public interface PerfCollector {
    void collect(PerfItem item);
    void flush();
}

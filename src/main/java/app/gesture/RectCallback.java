/*
 * Notified with a RectF when a rectangle changes.
 */
package app.gesture;

import android.graphics.RectF;

public interface RectCallback {
    void onRectChanged(RectF rect);
}

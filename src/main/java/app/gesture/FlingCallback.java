/*
 * Contract for a fling, given its two motion events and per-axis velocities.
 */
package app.gesture;

import android.view.MotionEvent;

public interface FlingCallback {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float  velocityY);
}

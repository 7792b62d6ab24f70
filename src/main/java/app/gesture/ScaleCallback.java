/*
 * Notified with a scale factor and its focus point's coordinates.
 */
package app.gesture;

public interface ScaleCallback {

    void onScaleChanged(float scaleFactor, float focusX, float focusY);
}

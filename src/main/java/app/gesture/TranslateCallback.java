/*
 * Notified with a translation given as separate x, y deltas.
 */
package app.gesture;

public interface TranslateCallback {

    void onTranslate(float dx, float dy);
}

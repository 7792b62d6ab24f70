/*
 * Notified with an ImageView and x, y values for its move.
 */
package app.gesture;

import android.widget.ImageView;

public interface ImageMoveCallback {

    public void onImageMoved(ImageView imageview, float x, float y);
}

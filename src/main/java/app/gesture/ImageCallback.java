/*
 * Notified with an ImageView whose image has changed.
 */
package app.gesture;

import android.widget.ImageView;

public interface ImageCallback {

    void onImageChanged(ImageView imageView);
}

/*
 * Checks that video thumbnails loaded through the shared PicassoImageLoader reuse one Picasso
 * dispatcher thread instead of starting another on each call.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicassoImageLoaderTest {
    private static long dispatchers() {
        // Counts the live threads that carry the dispatcher's thread name.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void videoThumbnailsShareOneLoader() {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        PicassoImageLoader.getInstance().loadImage(picker, "/sdcard/DCIM/a.mp4", new ImageView(picker));
        // The count is taken after the first load, so only threads started by the later loads
        // could change it.
        long started = dispatchers();
        PicassoImageLoader.getInstance().loadImage(picker, "/sdcard/DCIM/b.mp4", new ImageView(picker));
        PicassoImageLoader.getInstance().loadGridImage(picker, "/sdcard/DCIM/c.mp4", new ImageView(picker));
        assertEquals(started, dispatchers());
    }
}

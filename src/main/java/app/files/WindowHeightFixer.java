/*
 * Resizes an Activity's content view to follow the visible window frame. attachTo takes the first
 * child of android.R.id.content, keeps its FrameLayout.LayoutParams and registers a global layout
 * listener. On each layout pass, resizeContent measures the visible frame, compares it with the
 * root view, sets the child's height and requests a new layout. The nested SystemBarUtils reads
 * status and navigation bar sizes from platform dimension resources and system settings. attachTo
 * must run after the content view has been set, because it needs that child.
 */
package app.files;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WindowHeightFixer {

    Activity activity;
    Boolean fullScreen;
    private View contentView;
    /**
     * Starts at 0 so the first layout pass always resizes; a pass that measures the same height
     * again skips the work.
     */
    private int lastHeight = 0;
    private FrameLayout.LayoutParams contentParams;


    private int getVisibleFrameHeight() {

        Rect newTakeRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(newTakeRect);

        // In full-screen mode the visible height is measured from the top of the screen to the
        // frame bottom, so the status bar area is included.
        if (this.fullScreen) {
            return (newTakeRect.bottom);
        }
        return (newTakeRect.bottom - newTakeRect.top);
    }

    private void resizeContent(Activity activity) {
        // Adds the status bar height back to the frame height. Example, not full-screen: a frame
        // from top 60 to bottom 1920 with a 60 px status bar gives 1860 + 60 = 1920.
        int currentHeight = getVisibleFrameHeight() + SystemBarUtils.getStatusBarHeight(activity);
        if (currentHeight != lastHeight) {
            int diff = 0;
            int initialHeight = contentView.getRootView().getHeight();
            diff = initialHeight - currentHeight;
            // A negative diff means the visible height is larger than the root height, so the root
            // width is used as the reference instead.
            if (diff < 0) {
                initialHeight = contentView.getRootView().getWidth();
                diff = initialHeight - currentHeight;
            }
            // Example: with a root height of 1920 and a visible height of 1100, diff is 820, which
            // is above 1920 / 4 = 480, so the content is set to 1920 - 820 = 1100; a diff of 100
            // would fall through to the navigation bar branch instead.
            if (diff > initialHeight / 4) {
                contentParams.height = initialHeight - diff;
            } else {
                // This is 0 when the setting marks the bar as hidden or the display is not
                // landscape, and then the content takes currentHeight.
                int navBarHeight = SystemBarUtils.getNavBarHeightIfShown(activity);
                if (navBarHeight > 0) {
                    contentParams.height = initialHeight - navBarHeight;
                } else {
                    contentParams.height = currentHeight;
                }
            }
            // requestLayout causes another layout pass and another callback; because lastHeight is
            // stored, that pass skips resizing when the height has not changed.
            contentView.requestLayout();
            lastHeight = currentHeight;
        }
    }

    public void attachTo(final Activity activity, Boolean fullScreen) {
        this.activity = activity;
        this.fullScreen = fullScreen;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onLayoutChange(WindowHeightFixer.this, activity);
            }
        });
        // The params object is kept and changed in place, so each new height applies directly to
        // the child; the cast requires the child's params to be FrameLayout.LayoutParams.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }


    static class SystemBarUtils {
        /**
         * Picks the Settings.Global key that marks the navigation bar as hidden, based on
         * Build.BRAND; an empty or unlisted brand gets the default key.
         */
        public static String getNavBarSettingKey() {
            String brand = Build.BRAND;
            if (TextUtils.isEmpty(brand))
                return "navigationbar_is_min";
            if (brand.equalsIgnoreCase("HUAWEI"))
                return "navigationbar_is_min";
            if (brand.equalsIgnoreCase("XIAOMI"))
                return "force_fsg_nav_bar";
            if (brand.equalsIgnoreCase("VIVO"))
                return "navigation_gesture_on";
            if (brand.equalsIgnoreCase("OPPO"))
                return "navigation_gesture_on";
            else
                return "navigationbar_is_min";
        }

        public static boolean isNavBarVisible(Activity activity) {

            // The bar counts as visible only if its background view exists in this Activity and is
            // neither GONE nor INVISIBLE.
            View decorView = activity.findViewById(android.R.id.navigationBarBackground);
            if (decorView == null)
                return false;

            int visibility = decorView.getVisibility();
            if (visibility == View.GONE || visibility == View.INVISIBLE)
                return false;
            return true;
        }

        public static int getNavigationBarHeight(Context context) {
            int result = 0;
            // Looks up the platform dimension by name and returns 0 when no resource id is found.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0)
                return context.getResources().getDimensionPixelSize(resourceId);
            return result;
        }

        public static boolean isNavBarHidden(Context context) {
            // Any non-zero value under the chosen key counts as hidden; a missing setting reads as
            // 0, meaning shown.
            return Settings.Global.getInt(context.getContentResolver(), getNavBarSettingKey(), 0) != 0;
        }

        /**
         * Combines the configured orientation with the display rotation. A portrait or square
         * configuration stays portrait at rotation 0 or 180 and becomes landscape at 90 or 270;
         * any other configuration maps the opposite way.
         */
        public static int getDisplayOrientation(Context context) {
            WindowManager wman = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wman.getDefaultDisplay().getRotation();

            Configuration config = context.getResources().getConfiguration();
            int initialOrientation = config.orientation;
            int displayOrientation = Configuration.ORIENTATION_LANDSCAPE;

            if (initialOrientation == Configuration.ORIENTATION_PORTRAIT || initialOrientation == Configuration.ORIENTATION_SQUARE) {
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                    displayOrientation = Configuration.ORIENTATION_PORTRAIT;
                else
                    displayOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                    displayOrientation = Configuration.ORIENTATION_LANDSCAPE;
                else
                    displayOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
            return displayOrientation;
        }

        public static boolean isNotLandscape(Context context) {
            return getDisplayOrientation(context) != Configuration.ORIENTATION_LANDSCAPE;
        }

        public static int getStatusBarHeight(Context context) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int height = resources.getDimensionPixelSize(resourceId);
            return height;
        }

        public static int getNavBarHeight(Activity activity) {
            if (isNavBarVisible(activity))
                return getNavigationBarHeight(activity);
            return 0;
        }

        /**
         * Returns the bar height only when the setting does not mark the bar as hidden, the
         * computed orientation is landscape and the bar view is visible; it casts context to
         * Activity, so it must be given an Activity.
         */
        public static int getNavBarHeightIfShown(Context context) {
            if (isNavBarHidden(context))
                return 0;
            if (isNotLandscape(context))
                return 0;
            return getNavBarHeight((Activity) context);
        }

    }

    /**
     * Static bridge from the layout listener to the instance, passing along the Activity captured
     * in attachTo.
     */
    static void onLayoutChange(WindowHeightFixer self, Activity activity) {
        self.resizeContent(activity);
    }

}

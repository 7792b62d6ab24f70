/*
 * Reads and empties the system clipboard through ClipboardManager; both methods need a Context
 * that can return the clipboard service.
 */
package app.files;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    /**
     * The text of the first clip item, or null when the clipboard holds none.
     */
    public static String getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void clear(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clearing puts an empty plain-text clip, so a later getText returns an empty string
        // rather than null.
        cm.setPrimaryClip(ClipData.newPlainText("", ""));
    }
}

/*
 * Checks that an invite link in the clipboard is offered when an activity starts, but only once
 * the user's agreement is stored. It also checks that accepting the link sends it on and empties
 * the clipboard.
 */
package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import app.config.AppConfig;
import app.files.ClipboardUtils;
import app.files.PreferenceStore;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class InviteLinkListenerTest {
    @Test
    public void copiedInviteLinkOpensAfterConsentOnly() {
        List<Message> sent = Support.list();
        AppConfig.handler = Support.recorder(sent);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link's host differs from the app's base URL, and the base URL replaces it in the URL
        // sent below.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://h/m_inv.html?code=9"));

        new InviteLinkListener().onActivityStarted(activity);
        // Runs everything the listener posts within the next two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Without isAgree stored, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PreferenceStore.putBoolean(activity, "isAgree", true);
        new InviteLinkListener().onActivityStarted(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the dialog sends message 301 with the link's path and query on the base URL.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConfig.baseUrl + "m_inv.html?code=9", Support.find(sent, 301).obj);
        // The clipboard is emptied after use.
        assertEquals("", ClipboardUtils.getText(activity));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://h/m_inv.html")); // no query
        new InviteLinkListener().onActivityStarted(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A link without a query is still offered, and it is sent as the last recorded message.
        assertEquals(AppConfig.baseUrl + "m_inv.html", sent.get(sent.size() - 1).obj);
    }
}

/*
 * Runs the app once for manual inspection rather than for assertions. It starts a StubServer on
 * the port of Support.HOST serving stubs/site, seeds isAgree from the consent system property, and
 * builds MainActivity. If MainActivity finishes at once, the consent screen is built from the
 * intent it started and its clause text is printed. It then idles the main looper up to 100 times,
 * printing the screen description only when it changes and tapping the negative button of any
 * showing dialog.
 */
package com.melrovo.ldmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;

import app.files.PreferenceStore;
import stubserver.StubServer;
import support.Support;

/**
 * Starts the app in Robolectric against the stub server (stubs/site) and prints what the screen
 * shows. Run: mvn -q test -Dtest=TryTheApp [-Dconsent=true]
 */
@RunWith(RobolectricTestRunner.class)
public class TryTheApp {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(new File("stubs/site"), URI.create(Support.HOST).getPort());
        // Boolean.getBoolean reads a system property. Without -Dconsent=true isAgree is stored as
        // false, and the isFinishing branch below prints the consent screen if MainActivity hands
        // off.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", Boolean.getBoolean("consent"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (main.isFinishing()) {
            Activity consent = Robolectric.buildActivity(PermissionApplyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            System.out.println("screen: " + consent.getClass().getSimpleName() + ": "
                    + ((TextView) consent.findViewById(R.id.permission_clause)).getText());
        }
        String last = "";
        // 100 rounds of idle plus a 30 ms sleep give background work about 3000 ms to post its
        // results to the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            String now = describe(main);
            if (!now.equals(last)) {
                System.out.println(now);
                last = now;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                // Pressing negative keeps the run going without accepting any prompt. The tapped
                // dialog stays the latest one, so isShowing decides whether it is tapped again
                // next round.
                System.out.println("taps: " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        server.stop();
    }

    /**
     * Builds up to three lines: the fragment in frag_content with its main_webview's last URL, a
     * showing dialog's title and message, and the latest toast. Once any toast has appeared, it
     * stays in every later summary.
     */
    private static String describe(Activity main) {
        StringBuilder out = new StringBuilder();
        if (!main.isFinishing()) {
            Fragment page = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frag_content);
            out.append("screen: ").append(page == null ? "-" : page.getClass().getSimpleName());
            WebView web = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.main_webview);
            out.append(web == null ? "" : " " + shadowOf(web).getLastLoadedUrl());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\ndialog: ").append(shadowOf(dialog).getTitle()).append(": ").append(shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return out.toString();
    }
}

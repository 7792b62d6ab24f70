/*
 * Drives the start screen and the splash screen under Robolectric. It checks the messages their
 * buttons send, and that back must be pressed twice to leave.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.melrovo.ldmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.config.AppConfig;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {
    @Test
    public void homeButtonCloseButtonAndDoubleBack() {
        List<Message> sent = Support.list();
        AppConfig.handler = Support.recorder(sent);
        StartFragment start = StartFragment.newInstance();
        // This cached target URL is asserted below as the obj of the recorded 207 message.
        start.putCacheValue("target_url", "https://h/index.html");
        Support.host(start);
        start.getView().findViewById(R.id.btn_main_start_home).performClick();

        SplashFragment splash = SplashFragment.newInstance();
        Support.host(splash);
        splash.getView().findViewById(R.id.ui_not_wgs_tip_close).performClick();
        // The messages from both clicks are checked only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://h/index.html", Support.find(sent, 207).obj);
        assertEquals(1009, Support.find(sent, 100).arg1);

        // The first back press does not exit and shows the press-again toast; the second press
        // exits.
        assertFalse(Support.exits(start::onBackPressed));
        assertEquals("再按一次退出Ldmap", ShadowToast.getTextOfLatestToast());
        assertTrue(Support.exits(start::onBackPressed));
    }
}

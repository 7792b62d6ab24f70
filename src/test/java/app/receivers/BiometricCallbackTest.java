/*
 * Checks that a successful biometric check sends a message chosen by the stored usage (4041 for
 * LOGIN, 4042 for BIND) and then clears the stored usage.
 */
package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import androidx.biometric.BiometricPrompt;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import app.config.AppConfig;
import app.files.AppIdUtil;
import app.files.PreferenceStore;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class BiometricCallbackTest {
    @Test
    public void successSendsTheAppIdForTheStoredUsageOnce() {
        Application app = RuntimeEnvironment.getApplication();
        List<Message> sent = Support.list();
        AppConfig.handler = Support.recorder(sent);
        // The result is built by reflection with a null crypto object, since no real prompt runs
        // here.
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, null), ClassParameter.from(int.class, 2));
        BiometricCallback callback = new BiometricCallback(app);
        PreferenceStore.putString(app, "BiometricUsage", "LOGIN");
        // Each success reads the usage stored just before it.
        callback.onAuthenticationSucceeded(result);
        PreferenceStore.putString(app, "BiometricUsage", "BIND");
        callback.onAuthenticationSucceeded(result);
        // The messages are checked after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4041, sent.get(0).what);
        assertEquals(4042, sent.get(1).what);
        // The BIND message carries the app id as its obj.
        assertEquals(AppIdUtil.getAppId(app), sent.get(1).obj);
        // The usage is empty after the last success, which is the "once" in the test's name.
        assertEquals("", PreferenceStore.getString(app, "BiometricUsage"));
    }
}

package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.tools.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the stub server, waiting on worker threads, message capture, System.exit. */
public final class Support {
    /** The host every URL of the app is built from in tests (the ldmap.host property). */
    public static final String HOST = System.getProperty("ldmap.host");

    /** Serves files on the port ldmap.host names; pathAndContent alternates path and content. */
    public static StubServer serve(String... pathAndContent) throws IOException {
        File root = Files.createTempDirectory("site").toFile();
        for (int i = 0; i < pathAndContent.length; i += 2) {
            File file = new File(root, pathAndContent[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return new StubServer(root, URI.create(HOST).getPort());
    }

    /** Runs the main looper until done holds, for up to ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a task the main looper runs is still queued. */
    public static boolean pending() {
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** A handler on the main looper that keeps a copy of every message it gets. */
    public static Handler recorder(List<Message> sent) {
        return new Handler(Looper.getMainLooper(), msg -> {
            sent.add(Message.obtain(msg));
            return true;
        });
    }

    public static List<Message> list() {
        return new ArrayList<>();
    }

    public static Message find(List<Message> sent, int what) {
        for (Message m : sent) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    /** Hosts fragment in a new AppCompatActivity, as the main screen does. */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Installs an app by its package name. */
    public static void install(Context context, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(app);
    }

    /** Installs a QQ app, which the QQ stand-in hands sign-ins and shares to. */
    public static void installQq(Context context) {
        install(context, "com.tencent.mobileqq");
    }

    /** Lets the next picker open at once: PictureSelector ignores a second open within 800 ms. */
    public static void pickerReady() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** A page's file input that accepts type. */
    public static WebChromeClient.FileChooserParams accepting(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** The same, for an X5 web view. */
    public static com.tencent.smtt.sdk.WebChromeClient.FileChooserParams x5Accepting(final String type) {
        return new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Runs action and tells whether it called System.exit, which is stopped. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit was stopped
        } finally {
            System.setSecurityManager(null);
        }
        return exited[0];
    }
}

package com.tianyou.jinducon;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixbeto.DTabSpec.LoginActivity;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;

/** Base of tests that run the app against the server stand-in. */
public abstract class BackendTest {

    /** Starts the stand-in once for the whole run (Robolectric may load this class in several sandboxes). */
    @BeforeClass
    public static void startServer() {
        // A system property is shared by every sandbox in the JVM, so a second sandbox finds it
        // set and reuses the same server.
        if (System.getProperty("jinducon.baseUrl") != null) return;
        String url = AppServer.start(0).url();
        System.setProperty("jinducon.baseUrl", url);
        // All four addresses point to the one server.
        System.setProperty("jinducon.xdryBaseUrl", url);
        System.setProperty("jinducon.faceUrl", url);
        System.setProperty("jinducon.wxUrl", url);
    }

    /** The stand-in's address. */
    public static String url() {
        return System.getProperty("jinducon.baseUrl");
    }

    /** FileProvider keeps the folders of the test that used it first; each test has its own. */
    @Before
    public void forgetFileRoots() throws ReflectiveOperationException {
        // The private static cache is reached by reflection; if androidx renames it, this throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the answers still on their way (a loading dialog shows while one is) arrive within the test that asked. */
    @After
    public void settle() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s. At least 8 rounds (200 ms) always run, so an
        // answer just requested can still open its loading dialog.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            if (i >= 7 && !loading()) return;
        }
    }

    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog that is showing counts as a pending answer.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** Logs in through the login screen, as a person would; the next screen is the face check. */
    public static void loginAs(String account) throws InterruptedException {
        // Started with flag true, the same extra the logout paths send.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("flag", true)).setup().get();
        ((EditText) login.findViewById(R.id.et_userJobNamber)).setText(account);
        ((EditText) login.findViewById(R.id.et_userPassword)).setText("123456");
        login.findViewById(R.id.tv_login_login).performClick();
        // The login screen finishes only once the login succeeds; otherwise the await fails after
        // about 5 s.
        await(login::isFinishing);
    }

    /** Runs the main looper until the condition holds (the server's answers arrive through it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so one already true returns at once;
        // the wait gives up after 200 rounds of 25 ms.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        fail("timed out");
    }
}

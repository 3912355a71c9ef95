package com.tianyou.jinducon;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;

import com.ixbeto.DTabSpec.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.AppServer;

/** Base of tests that run the app against the server stand-in (one for the whole run). */
public abstract class BackendTest {

    protected static AppServer server;

    @BeforeClass
    public static void startServer() {
        if (server != null) return;
        server = AppServer.start(0);
        System.setProperty("jinducon.baseUrl", server.url());
        System.setProperty("jinducon.xdryBaseUrl", server.url());
        System.setProperty("jinducon.faceUrl", server.url());
    }

    /** Lets the answers still on their way arrive within the test that asked for them. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs in through the login screen, as a person would; the next screen is the face check. */
    public static void loginAs(String account) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("flag", true)).setup().get();
        ((EditText) login.findViewById(R.id.et_userJobNamber)).setText(account);
        ((EditText) login.findViewById(R.id.et_userPassword)).setText("123456");
        login.findViewById(R.id.tv_login_login).performClick();
        await(login::isFinishing);
    }

    /** Runs the main looper until the condition holds (the server's answers arrive through it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        fail("timed out");
    }
}

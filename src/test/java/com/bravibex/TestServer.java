package com.bravibex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.bravibex.auth.SignIn;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the server replacement on a free loopback port and points the signed-in session at it. */
public class TestServer {

    public static SchoolServer start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.fillSessionIfEmpty(app);
        SchoolServer server = new SchoolServer(0);
        SessionUtils.setBaseUrl(app, server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (the server's answer has landed). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the screen's loading dialog has closed. */
    public static void awaitLoaded() throws InterruptedException {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !dialog.isShowing();
        });
    }
}

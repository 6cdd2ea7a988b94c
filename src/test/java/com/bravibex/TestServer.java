/*
 * Holds helpers shared by the UI tests. start must run before any screen is built, because it
 * fills the session and stores this server's base URL, which screens read for their calls. The
 * wait helpers poll every 10 ms and fail after ten seconds. They bridge answers that arrive on
 * background threads to a main looper that Robolectric runs only when idled. silentServer and
 * leftBeforeTheAnswer arrange a call that fails only after its screen has been destroyed.
 */
package com.bravibex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.bravibex.auth.SignIn;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Starts the server replacement on a free loopback port and points the signed-in session at it. */
public class TestServer {

    public static SchoolServer start() throws Exception {
        // ButterKnife's click debouncer is static: a test class that ends right after a tap leaves
        // it off for the classes that run after it (its re-arming post dies with the looper reset)
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is private and static, so it is opened by reflection and set with a null
        // receiver.
        enabled.setAccessible(true);
        enabled.set(null, true);
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the base URL is written, so even a freshly filled session ends up pointing
        // at this server.
        SignIn.fillSessionIfEmpty(app);
        // Port 0 lets the system pick a free port; getBaseUrl then reports the one actually bound.
        SchoolServer server = new SchoolServer(0);
        SessionUtils.setBaseUrl(app, server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (the server's answer has landed). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // One idle before the first check runs work already posted, so an answer that has already
        // landed is seen without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Points the session at a server that answers nothing, so a screen can be left before its call fails on close. */
    public static ServerSocket silentServer() throws IOException {
        // Nothing ever accepts or answers on this socket, so a call sent to it gets no answer
        // until the socket is closed.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        SessionUtils.setBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + socket.getLocalPort() + "/");
        return socket;
    }

    /**
     * For a screen left before its answer lands: waits until the answer is posted, then runs it.
     * While a call runs, OkHttp names its thread after the call's URL and posts the answer before the
     * name goes. The main looper can't tell: the answer may come while it runs what leaving posted.
     */
    public static void awaitAnswerPosted() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        // Loops until no thread carries such a name, for the reason given above; the ten-second
        // limit matches await.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("OkHttp http"))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            Thread.sleep(10);
        }
        // By now the answer has been posted, so one idle runs it.
        main.idle();
    }

    /** Opens the screen on a server that answers nothing and leaves it; the call then fails on the screen that left. */
    public static void leftBeforeTheAnswer(Intent intent) throws Exception {
        ServerSocket silent = silentServer();
        // Builds the screen named by the intent's component and runs it all the way to destroy
        // before any answer can come.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().pause().stop().destroy();
        // Closing the socket is what makes the pending call fail, now on a destroyed screen.
        silent.close();
        awaitAnswerPosted();
    }

    /** Waits until the screen's loading dialog has closed. */
    public static void awaitLoaded() throws InterruptedException {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Null, meaning no dialog has been shown yet, counts as still loading; a shown dialog
            // counts as loaded only once it has closed.
            return dialog != null && !dialog.isShowing();
        });
    }
}

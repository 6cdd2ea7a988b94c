/*
 * Runs the app under Robolectric as a JUnit test. TestServer.start brings up the local server and
 * points the session at it, then the dashboard is built through its full lifecycle and every
 * visible, non-empty text in its window's view tree is printed. The server is stopped in finally,
 * so it goes down even if building the screen throws.
 */
package com.bravibex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravibex.server.SchoolServer;
import com.bravibex.ui.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app under Robolectric, its host here. Starts the server replacement,
 * launches the dashboard and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer server = TestServer.start();
        try {
            DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            print(dashboard.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first; returning on a view that is not VISIBLE also skips its whole
     * subtree, so children of INVISIBLE or GONE groups are never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Launches the app from SplashActivity under Robolectric and follows each activity it starts,
 * printing every screen's visible texts. On a first launch it stops at the first screen after the
 * splash. When the system property launch is "second", it goes on until HomeActivity's lists hold
 * items.
 */
package com.daldavan.shenzhenheadline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): `bash tools/start.sh [second]`. Starts the app from SplashActivity against the
 * backend stand-in and prints each screen that opens with the texts it shows. The first run ends on the
 * guide, which waits for the user; a second launch ends when HomeActivity shows the first channel's news.
 */
public class StartApp extends BackendCase {

    @Test
    public void start() {
        System.out.println("backend stand-in at " + backend.url());
        prepareDevice();
        // Clearing isFirst in the app's preferences makes the splash take the path of a launch
        // that has already run once.
        if ("second".equals(System.getProperty("launch"))) {
            PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        // Each pass waits, through `until`, for the next started intent and then builds that
        // activity from the class named in the intent. If nothing starts within 30 seconds,
        // `until` fails the run.
        while (true) {
            final Intent[] started = new Intent[1];
            until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            try {
                Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, started[0]).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // On a first launch the first non-home screen ends the run. On a second launch,
            // screens before home are only printed.
            if (!(screen instanceof HomeActivity)) {
                show(screen);
                if (!"second".equals(System.getProperty("launch"))) return;
                continue;
            }
            final View root = screen.getWindow().getDecorView();
            // The news arrives over the network, so the loop waits until some visible list or
            // RecyclerView reports items before printing home.
            until(() -> hasItems(root));
            show(screen);
            return;
        }
    }

    private static void show(Activity screen) {
        // Running the main looper's pending tasks first lets posted UI updates land before the
        // texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView())) System.out.println("   " + text);
    }

    /**
     * Walks the tree depth-first and stops at the first visible AbsListView or RecyclerView that
     * has items. Invisible views are skipped along with everything under them.
     */
    private static boolean hasItems(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof AbsListView && ((AbsListView) view).getCount() > 0) return true;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasItems(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}

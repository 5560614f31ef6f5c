/*
 * Runs the launcher screen and the screen it starts, printing each screen's visible text. There
 * are no assertions, so it fails only if a step throws.
 */
package com.bralalor.diag;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the launcher activity under Robolectric with the real BralalorApp, the
 * stand-in API server and the local SMTP server running; prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.hosts();
        Activity splash = AppRun.launch();
        show(splash);
        show(AppRun.next(splash));
    }

    /**
     * Prints a header with the activity's simple class name, then the text that AppRun.text
     * collects from it.
     */
    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(AppRun.text(activity));
    }
}

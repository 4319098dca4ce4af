/*
 * Runs the app's launcher activity under Robolectric from a plain main method and prints what it
 * shows. main points HTTP traffic at the local backend and runs the Launch test through JUnitCore.
 * launch finds the launcher activity through the package manager and starts it twice within one
 * test. Each time it lets the activity's requests and delayed work finish, then prints every
 * visible text and the activity it asked to start. The exit code is 0 only when the test passes.
 */
package com.welvitro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitro.fresh.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: the backend replacement, and the launcher activity started in Robolectric
 * (the host's part). Prints what the main screen shows and which activity it asks to start next:
 * the guide on a first launch, the welcome page on a later one.
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Integer.getInteger("server.port", BackendServer.DEFAULT_PORT)));
        // Failures are printed as stack traces rather than thrown, so the exit code is the
        // process's only pass or fail signal.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Launch extends BackendTestBase {

        @Test
        public void launch() throws Exception {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher component's class name is loaded by reflection, so the command follows
            // whichever activity the package declares as its launcher.
            Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // Both passes run inside one test, so any state the first launch leaves behind is
            // still there for the second.
            for (String when : new String[]{"First launch", "Later launch"}) {
                Activity screen = Robolectric.buildActivity(main, launcher).setup().get();
                // Idles the main looper 100 times with 20 ms pauses, about two seconds of real
                // time, so answers that arrive on other threads get their posted callbacks run.
                for (int i = 0; i < 100; i++) {//the home page's requests come back
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                // Then advances the looper clock by three seconds, so posts delayed that long also
                // run.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);//the hot news turn in
                System.out.println("== " + when + ": " + screen.getClass().getName() + " shows:");
                print(screen.getWindow().getDecorView());
                Intent next = shadowOf(screen).getNextStartedActivity();
                System.out.println("== and asks to start: " + (next == null ? "nothing" : next.getComponent().getClassName()));
                // When the guide page is asked for, it is built from that intent and its enter
                // button is clicked before the second pass starts.
                if (next != null && next.getComponent().getClassName().endsWith("ActivityGuidePage")) {
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get().findViewById(R.id.enter_button).performClick();
                }
            }
        }

        private static void print(View view) {
            // Only shown, non-empty TextViews are printed; buttons and edit fields qualify too,
            // because they are TextView subclasses.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            }
            // Depth-first walk. For a view that is not a ViewGroup the loop condition fails at
            // once, so leaves end the recursion.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Host for running the app: Robolectric stands in for the Android device. It starts the stand-in
 * server, then lets Robolectric create the real LiveNetTV application (whose chat start reaches the
 * server), launches SplashActivity as the launcher would, starts each activity the app asks for,
 * runs the app's main looper while it loads, and prints which activity is on top and the text it
 * shows. A new user's first start runs the tutorial: the host taps through it as a user would, and
 * the app goes on to its main screen.
 * Run: mvn test -Dtest=RunApp   (the default test run leaves it out)
 */
package com.live.androidnettv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iptv.androidwatch.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** Before Robolectric creates the application, so that its Smooch.init reaches the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void run() throws Exception {
        StandIn.start();
        System.out.println("stand-in server: " + StandInServer.base() + " " + StandInServer.secureBase());
        Activity top = follow(launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        if (top instanceof IntroActivity) {
            show(top);
            View forward = top.findViewById(R.id.imageview_forward);
            while (forward.getVisibility() == View.VISIBLE) {
                forward.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            top.findViewById(R.id.imageview_done).performClick();
            top = follow(top);
        }
        show(top);
    }

    /** Starts each activity the app opens; returns the one on top once its text stops changing. */
    private static Activity follow(Activity top) throws Exception {
        String shown = "";
        long stable = System.currentTimeMillis();
        long end = stable + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = launch(next);
                continue;
            }
            String now = String.join(" | ", texts(top));
            if (!now.equals(shown)) {
                shown = now;
                stable = System.currentTimeMillis();
            } else if (!now.isEmpty() && System.currentTimeMillis() - stable > 2_000) {
                break;
            }
            Thread.sleep(50);
        }
        return top;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent.getComponent().getShortClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity top) {
        System.out.println("on top: " + top.getClass().getSimpleName());
        System.out.println("shows: " + String.join(" | ", texts(top)));
    }

    private static List<String> texts(Activity top) {
        List<String> texts = new ArrayList<>();
        collect(top.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

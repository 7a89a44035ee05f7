/*
 * Drives the real launcher flow under Robolectric. It sets up StartActivity_ and pumps the main
 * looper until that screen starts the next one, then builds HomeActivity_ from that intent and
 * waits for its content panel to fill. Afterwards it prints every log line tagged Config.LOG_NAME,
 * and walks the home screen's view tree, printing each view's class with its text or whether it
 * holds an image.
 */
package com.soltafen.benefit.ygex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (not part of the test run): the launcher under Robolectric against the shop
 * server stand-in, run until the home screen shows; prints the app's log lines and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Reading Shop.server first initialises Shop, which points Config.API_HOST at it before
        // any activity makes requests.
        System.out.println("shop server stand-in at " + Shop.server.url());
        StartActivity_ start = Robolectric.setupActivity(StartActivity_.class);
        // The sleep gives network threads time to reply; idleFor runs posted main-looper work and
        // advances its clock, so delayed posts also run.
        while (shadowOf(start).peekNextStartedActivity() == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent intent = shadowOf(start).getNextStartedActivity();
        final HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, intent).setup().get();
        final LinearLayout panel = home.findViewById(R.id.contentPanel);
        Shop.until(() -> panel.getChildCount() > 0);
        // The extra half second and idle let late replies, such as images, land before printing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Config.LOG_NAME)) {
            System.out.println("log: " + item.msg);
        }
        System.out.println("home screen:");
        print(home.findViewById(android.R.id.content), "  ");
    }

    /**
     * Recurses depth first, adding two spaces of indent per level.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            line += ((ImageView) view).getDrawable() != null ? " (image)" : " (no image)";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Launches the launcher activity and follows it to the screen it starts. It then prints that
 * screen's class and visible texts and renders its window into a PNG. TestApp.waitFor drives the
 * main looper between steps, so posted work and network replies are handled before the screen is
 * read.
 */
package com.rendara.onedollarvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): launches MainActivity, the launcher, against the panel stand-in,
 * follows it to the screen it opens, prints that screen's activity and visible texts and saves a
 * screenshot as target/screenshots/start.png. Not one of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApp.setUp();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept apart from activity, which is replaced below by the opened screen.
        Activity launcher = activity;
        // Fails the run after ten seconds if the launcher never finishes.
        TestApp.waitFor(launcher::isFinishing);
        // If the launcher started nothing, next is null and the launcher itself is printed and
        // drawn.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen is built with the launcher's own intent, so any extras it carries reach
            // the new activity.
            activity = Robolectric.buildActivity(screen, next).setup().get();
            // A condition that always holds idles the main looper once, so work the screen posted
            // during setup runs first.
            TestApp.waitFor(() -> true);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's laid-out size; createBitmap throws if either size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // The mkdirs result is ignored; if the folder could not be made, FileOutputStream throws
        // instead.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Texts print depth-first in child order, and empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

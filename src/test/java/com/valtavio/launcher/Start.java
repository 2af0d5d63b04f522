/*
 * Finds the launcher activity class by name from the launch intent the package manager returns for
 * this package and builds it with that intent. Between screenshots it calls the tas service's
 * onNotchActivated, so drawer.png shows the state after that call; shoot() renders a view into a
 * PNG of the view's own size.
 */
package com.valtavio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.valtavio.launcher.lock.tas;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): does the host's part, opens the launcher activity, connects the service
 * and writes screenshots under target/. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.installApps();
        Host.installIconPack();
        // Set before the activity is built, so its first launch sees this cutout.
        Host.setNotch(130, 190, 24);
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        // getLaunchIntentForPackage gives null when no activity of the package can be launched,
        // and launch.getComponent() then throws NullPointerException.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        tas service = Host.startService();
        shadowOf(Looper.getMainLooper()).idle();
        shoot(activity.getWindow().getDecorView(), "settings.png");
        shoot(service.rootLayout, "overlay.png");
        service.onNotchActivated();
        shadowOf(Looper.getMainLooper()).idle();
        shoot(service.rootLayout, "drawer.png");
    }

    public static void shoot(View view, String name) throws Exception {
        // createBitmap throws IllegalArgumentException for a zero width or height, so a view never
        // laid out gives a 1 × 1 image.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The light gray shows wherever the view draws nothing.
        bitmap.eraseColor(Color.LTGRAY);
        view.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File file = new File("target/screenshots", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}

/*
 * Starts the app as a device launcher would and records the first real screen. It builds the
 * launcher activity from the package's launch Intent, follows one activity that it starts, if any,
 * prints that screen's class and visible texts, and renders its view tree into a PNG. NATIVE
 * graphics mode makes the drawing produce real pixels for the file.
 */
package com.draleren.socket.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in backend and the app from the manifest's launcher.
 * Left out of the normal test run; run with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        idle();
        // If the launcher activity started another one, that screen is captured instead; otherwise
        // the launcher activity itself is.
        Activity next = nextActivity();
        if (next != null) {
            activity = next;
        }
        idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println(texts(activity));
        View root = activity.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap rejects a zero width or height, so a root that has no size yet still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path, resolved against the working directory of the test run.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}

/*
 * Launches whatever activity the package manager gives as the app's launch intent, under
 * Robolectric, with its window focused. It draws that screen's decor view into a bitmap, writes it
 * as a PNG, and prints each home tile from `elementsInfo`.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app under Robolectric, its host here: README, "Start". Not part of the test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // `asSubclass` makes a launch target that isn't an Activity fail here with a
        // ClassCastException.
        Activity home = TestSupport.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the working directory of the run.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started " + home.getClass().getSimpleName() + "; the home screen shows:");
        // This cast holds only while the launch activity is NewStartActivity.
        for (Pair<String, Integer> tile : ((NewStartActivity) home).elementsInfo) {
            System.out.println("  tile " + tile.second + ": " + tile.first);
        }
        System.out.println("Screen saved to target/start.png");
    }
}

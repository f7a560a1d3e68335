/*
 * The launcher activity is found through the package manager rather than named, so the run follows
 * whatever the manifest declares. The window's root view gets a fixed 480 by 800 size, is drawn
 * into a bitmap and saved as a PNG.
 */
package com.kajaru.videopopup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric hosts the app, starts its launcher activity and writes a
 * picture of its screen to target/first-screen.png. Run by name only, not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.kajaru.videopopup");
        // resolveActivity yields null when the package has no launcher entry, which ends the run
        // here with a NullPointerException.
        Class<? extends Activity> launcher = Class.forName(org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(launch, 0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Without an explicit measure and layout the views would have no size and the drawing
        // would come out empty.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory has to exist already; otherwise opening the file throws
        // FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/first-screen.png");
        // PNG is lossless, so the quality value of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + launcher.getName() + "; its screen is in target/first-screen.png");
    }
}

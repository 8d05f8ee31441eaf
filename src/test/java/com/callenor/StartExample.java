/*
 * Chains two activities by hand: the intent the splash started is taken from its shadow, and that
 * class is built with the same intent, after which the screen is settled, its texts printed and
 * its decor view drawn into a bitmap.
 */
package com.callenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.callenor.Activity.ActivitySplash;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as the host and the stand-in server behind it:
 * launches the launcher activity, follows it to the screen it opens, prints that screen's texts and
 * writes a PNG of it. Run: mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {
    @Test
    public void start() throws Exception {
        AppHarness.server();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The intent the splash started, read from Robolectric's record of it rather than
        // launched.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The class name comes from the intent's component, so the test follows whatever screen
        // the splash chooses, and passing the intent keeps its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppHarness.settle();
        View view = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppHarness.texts(view));
        // After setup(), the decor view has its size from the w360dp-h640dp qualifier, and NATIVE
        // graphics mode makes draw() put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}

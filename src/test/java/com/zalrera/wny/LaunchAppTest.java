/*
 * Boots the app from the package's launch intent, lets the splash screen hand over to the next
 * activity, and checks that it is the main screen. It then writes a PNG of that screen's drawn
 * window. Robolectric builds each activity from the class name carried in its intent. The main
 * looper is advanced by hand, first for the splash delay and then for a settling period.
 */
package com.zalrera.wny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalrera.yp.ui.main.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the launcher does: the manifest's launcher activity with the
 * stand-in server up; lets the splash end, and saves the screen it reaches as target/start.png.
 * Run alone with: mvn -B test -Dtest=LaunchAppTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LaunchAppTest extends StandInServerTest {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the test follows whichever activity
        // the manifest declares as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Advances the main looper by five seconds of scheduler time so that delayed messages
        // posted by the splash fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Robolectric records the intent the splash starts instead of launching it; a null here
        // means the splash never moved on.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // For three seconds of real time the looper is idled in 100 ms steps with short sleeps, so
        // background work can post its results and the main thread can run them.
        long settle = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(MainActivity.class, screen.getClass());

        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which the qualifier sets to 360 × 640 dp at
        // hdpi's 1.5 scale, about 540 × 960 pixels; NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory; PNG is lossless, so the quality argument
        // of 100 has no effect.
        try (OutputStream png = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}

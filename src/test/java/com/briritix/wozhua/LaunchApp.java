/*
 * Runs one launch of the app under Robolectric and saves what each screen looks like. launch
 * optionally changes the screen qualifiers and stores a saved login, then picks the starting
 * intent. It then loops: build the activity, idle, and screenshot it. Next it lets simulated time
 * pass and screenshots it again if it is still open. Finally it takes the next activity that
 * activity started. screenshot draws the window's decor view into an ARGB bitmap and writes it as
 * a PNG to the given file, returning the absolute path.
 */
package com.briritix.wozhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * "Start the app" under Robolectric:  mvn -q test -Dtest=LaunchApp
 * Starts the stand-in server, then the MAIN/LAUNCHER activity (or -Dapp.activity=fully.qualified.Name),
 * lets -Dapp.wait ms (default 1000) of simulated time pass, follows the activities it starts
 * (at most -Dapp.follow=3 hops) and writes one PNG per screen to target/screenshots/launch-N.png.
 * With -Dapp.phone=NUMBER the launch starts with a saved login of that account (made on the stand-in
 * server first, as a returning user has it). Screen: -Dapp.qualifiers (default w360dp-h640dp-xxhdpi).
 * Its name matches none of surefire's default includes, so plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("app.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            // Only a non-empty property overrides the class-level @Config qualifiers.
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        String phone = System.getProperty("app.phone", "");
        if (!phone.isEmpty()) {
            // The nickname ends in the phone's last four digits, so phone 13720000001 gives
            // "访客0001".
            savedLogin(phone, "访客" + phone.substring(phone.length() - 4));
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        String name = System.getProperty("app.activity", "");
        if (!name.isEmpty()) {
            intent = new Intent().setClassName(context, name);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Fails with a clear message here instead of a NullPointerException on getComponent in
            // the loop.
            if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in AndroidManifest.xml");
        }
        // Integer.getInteger gives 3 when the property is unset or not a number.
        int hops = Integer.getInteger("app.follow", 3);
        for (int screen = 1; intent != null; screen++) {
            // Each hop builds a fresh activity from the started intent's class name, so the
            // started intent's extras reach it.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            File png = new File("target/screenshots/launch-" + screen + ".png").getAbsoluteFile();
            // Lets posted work and layout run so the first frame is drawn with real sizes.
            idle();
            screenshot(activity, png);                     // first frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("app.wait", 1000)));
            idle();
            // A finishing activity keeps only its first-frame PNG; otherwise the same file is
            // overwritten with the later frame.
            if (!activity.isFinishing()) {
                png = screenshot(activity, png);           // after app.wait, unless it went away
            }
            System.out.println("screen " + screen + ": " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finished)" : "") + " -> " + png);
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The hop check comes after the shot: with hops 3, screens 1 to 3 may follow on, and
            // screen 4 is the last one captured.
            intent = next != null && next.getComponent() != null && screen <= hops ? next : null;
        }
    }

    static File screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap needs a laid-out decor view with non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out = out.getAbsoluteFile();
        // Creates target/screenshots on first use.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}

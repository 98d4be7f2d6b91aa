/*
 * Starts the app through its launcher activity, lets it run past the splash screen, and prints a
 * description of whatever screen is then on top. It can also save that screen as a PNG. Without
 * the carry.server property it calls Host.server() first, so the app talks to the in-process
 * StubServer; otherwise no server is started here. Native graphics mode makes drawing into the
 * bitmap produce real pixels.
 */
package com.Valrerel.Carry_S;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way a phone does: `mvn -q test -Dtest=AppLauncher`. Unless carry.server is
 * given, the stand-in server runs in-process. Prints the screen shown after the splash;
 * -Dlauncher.screenshot=file.png also saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        if (System.getProperty("carry.server") == null) {
            Host.server();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.app().getPackageName());
        // The first activity answering MAIN with LAUNCHER in this package. get(0) throws if none
        // is declared.
        ResolveInfo launcher = Host.app().getPackageManager().queryIntentActivities(main, 0).get(0);
        Host.start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
        Host.idleFor(3000);
        Host.idleFor(2000);
        Activity screen = Host.top();
        System.out.println(Host.describe(screen));
        String screenshot = System.getProperty("launcher.screenshot");
        if (screenshot != null) {
            save(screen.getWindow().getDecorView(), screenshot);
        }
    }

    private static void save(View view, String file) throws IOException {
        // The view must already be laid out, since createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
